/*
 * A protobuf nano message with one string field, number 1, that writes, sizes and parses itself.
 */
package com.dorvarex.callme.pb.nano

import com.google.protobuf.nano.CodedInputByteBufferNano
import com.google.protobuf.nano.CodedOutputByteBufferNano
import com.google.protobuf.nano.MessageNano
import com.google.protobuf.nano.WireFormatNano

class Broadcast {
    /** A pushed message: content (JSON) = 1. */
    class Message : MessageNano() {
        var content = ""

        override fun writeTo(output: CodedOutputByteBufferNano) {
            // An empty string is the default, so it is not written; computeSerializedSize must
            // therefore return 0 for it too, or the size and the bytes would disagree.
            if (content.isNotEmpty()) output.writeString(1, content)
        }

        override fun computeSerializedSize(): Int =
            if (content.isNotEmpty()) CodedOutputByteBufferNano.computeStringSize(1, content) else 0

        override fun mergeFrom(input: CodedInputByteBufferNano): Message {
            while (true) {
                when (val tag = input.readTag()) {
                    // Tag 0 marks the end of the input.
                    0 -> return this
                    // Tag 10 is field 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10.
                    10 -> content = input.readString()
                    else -> if (!WireFormatNano.parseUnknownField(input, tag)) return this
                }
            }
        }

        /**
         * Unknown fields are skipped; if skipping one fails, parsing stops and returns what was
         * read so far.
         */
        companion object {
            @JvmStatic
            fun parseFrom(data: ByteArray): Message = MessageNano.mergeFrom(Message(), data)
        }
    }
}
