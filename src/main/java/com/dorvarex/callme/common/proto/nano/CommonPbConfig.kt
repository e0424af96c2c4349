/*
 * Encodes and decodes a three-field backend reply with the nano protobuf runtime. writeTo and
 * computeSerializedSize must skip the same default fields, because the runtime sizes the output
 * from the latter before writing.
 */
package com.dorvarex.callme.common.proto.nano

import com.google.protobuf.nano.CodedInputByteBufferNano
import com.google.protobuf.nano.CodedOutputByteBufferNano
import com.google.protobuf.nano.MessageNano
import com.google.protobuf.nano.WireFormatNano

class CommonPbConfig {
    /** A backend reply: code = 1, msg = 2, data (JSON) = 3. */
    class CommonResponse : MessageNano() {
        var code = 0
        var msg = ""
        var data = ""

        override fun writeTo(output: CodedOutputByteBufferNano) {
            // Zero and empty values are not written, so a default reply encodes to no bytes and
            // decodes back to the same defaults.
            if (code != 0) output.writeInt32(1, code)
            if (msg.isNotEmpty()) output.writeString(2, msg)
            if (data.isNotEmpty()) output.writeString(3, data)
        }

        override fun computeSerializedSize(): Int =
            (if (code != 0) CodedOutputByteBufferNano.computeInt32Size(1, code) else 0) +
                (if (msg.isNotEmpty()) CodedOutputByteBufferNano.computeStringSize(2, msg) else 0) +
                (if (data.isNotEmpty()) CodedOutputByteBufferNano.computeStringSize(3, data) else 0)

        override fun mergeFrom(input: CodedInputByteBufferNano): CommonResponse {
            while (true) {
                // A tag is the field number times 8 plus the wire type: 8 is field 1 as a varint,
                // 18 and 26 are fields 2 and 3 as length-delimited strings; 0 means the input
                // ended, and unknown fields are skipped.
                when (val tag = input.readTag()) {
                    0 -> return this
                    8 -> code = input.readInt32()
                    18 -> msg = input.readString()
                    26 -> data = input.readString()
                    else -> if (!WireFormatNano.parseUnknownField(input, tag)) return this
                }
            }
        }
    }
}
