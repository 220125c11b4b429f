/*
 * MINA codec that puts a length in front of each byte[] message on send and splits the incoming
 * byte stream back into those messages on receive.
 */
package com.privizo.stream.mina;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Frames on the wire: a big-endian int length, then that many bytes. Messages are byte arrays.
 */
public class StreamCodecFactory implements ProtocolCodecFactory {

    private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
        @Override
        public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
            // Only byte[] messages are accepted; any other type throws ClassCastException.
            byte[] bytes = (byte[]) message;
            // E.g. a 10-byte message gives a 14-byte buffer: the length 00 00 00 0A, then the 10
            // bytes.
            IoBuffer buffer = IoBuffer.allocate(4 + bytes.length);
            buffer.putInt(bytes.length);
            buffer.put(bytes);
            // flip moves the limit to the written end and the position to 0, so the whole frame is
            // sent.
            buffer.flip();
            out.write(buffer);
        }
    };

    private final ProtocolDecoder decoder = new CumulativeProtocolDecoder() {
        @Override
        protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) {
            // True only when the length and that many body bytes are all buffered; false makes the
            // cumulative decoder keep the bytes and wait for more.
            if (!in.prefixedDataAvailable(4)) {
                return false;
            }
            byte[] bytes = new byte[in.getInt()];
            in.get(bytes);
            out.write(bytes);
            // Returning true makes the decoder call doDecode again on the rest, so each of several
            // frames in one read comes out.
            return true;
        }
    };

    @Override
    public ProtocolEncoder getEncoder(IoSession session) {
        return encoder;
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) {
        return decoder;
    }
}
