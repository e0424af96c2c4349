// Stand-in for the live platform's generated protobuf-nano messages: a base that serialises the fields each message lists.
package com.yy.liveplatform.proto.nano

import com.google.protobuf.nano.CodedInputByteBufferNano
import com.google.protobuf.nano.CodedOutputByteBufferNano
import com.google.protobuf.nano.MessageNano
import com.google.protobuf.nano.WireFormatNano
import kotlin.reflect.KMutableProperty0

abstract class LpfMessage : MessageNano() {
    /** Fields in tag order (tag = index + 1), each with its kind: 0L, false, "" or a factory of a message. */
    protected open fun fields(): List<Pair<KMutableProperty0<*>, Any>> = emptyList()

    private inline fun each(f: (Int, Any) -> Unit) = fields().forEachIndexed { i, (p, _) ->
        val v = p.get()
        if (v != null && v != 0L && v != false && v != "") f(i + 1, v)
    }

    override fun writeTo(output: CodedOutputByteBufferNano) = each { n, v ->
        when (v) {
            is Long -> output.writeInt64(n, v)
            is Boolean -> output.writeBool(n, v)
            is String -> output.writeString(n, v)
            else -> output.writeMessage(n, v as MessageNano)
        }
    }

    override fun computeSerializedSize(): Int {
        var size = 0
        each { n, v ->
            size += when (v) {
                is Long -> CodedOutputByteBufferNano.computeInt64Size(n, v)
                is Boolean -> CodedOutputByteBufferNano.computeBoolSize(n, v)
                is String -> CodedOutputByteBufferNano.computeStringSize(n, v)
                else -> CodedOutputByteBufferNano.computeMessageSize(n, v as MessageNano)
            }
        }
        return size
    }

    @Suppress("UNCHECKED_CAST")
    override fun mergeFrom(input: CodedInputByteBufferNano): LpfMessage {
        val fs = fields()
        while (true) {
            val tag = input.readTag()
            if (tag == 0) return this
            // The field is picked by field number alone and read as its listed kind, whatever the
            // wire type. Generated protobuf-nano code matches the whole tag and skips a mismatched
            // wire type as unknown.
            val field = fs.getOrNull((tag ushr 3) - 1)
            val p = field?.first as KMutableProperty0<Any?>?
            when (val kind = field?.second) {
                null -> if (!WireFormatNano.parseUnknownField(input, tag)) return this
                is Long -> p!!.set(input.readInt64())
                is Boolean -> p!!.set(input.readBool())
                is String -> p!!.set(input.readString())
                else -> input.readMessage((p!!.get() ?: (kind as () -> MessageNano)().also { p.set(it) }) as MessageNano)
            }
        }
    }
}
