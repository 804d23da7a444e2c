package com.ke51.selservice.stub;

import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.ke51.selservice.module.zhengyuan.CrcCheck;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Stand-in for the meal-card terminal on the serial line: it answers sign-in (0xA0), pay (0xC1)
 * and pay query (0xC2) frames. A query first finds no card swiped (0x97), then the paid
 * transaction. A frame whose CRC is wrong is answered 0x91.
 */
public class CardTerminal implements UsbSerialProber.Peer {
    private byte[] orderNo;
    private long amount;
    private int queries;
    public long paidAmount = -1;

    @Override
    public byte[] onWrite(byte[] f) {
        int cmd = f[3] & 0xFF;
        byte[] body = Arrays.copyOfRange(f, 1, f.length - 3);
        byte[] crc = crc(body);
        if (f[f.length - 3] != crc[0] || f[f.length - 2] != crc[1]) return reply(f, cmd, (byte) 0x91);
        switch (cmd) {
            case 0xA0:
                return reply(f, cmd, (byte) 0x00, (byte) 0x20, (byte) 0x26, 1, 1, 0, 0, 0, 0);
            case 0xC1:
                orderNo = Arrays.copyOfRange(f, 5, 13);
                amount = 0;
                for (int i = 0; i < 4; i++) amount |= (long) (f[13 + i] & 0xFF) << (8 * i);
                queries = 0;
                return reply(f, cmd, (byte) 0x00);
            case 0xC2:
                if (!Arrays.equals(orderNo, Arrays.copyOfRange(f, 5, 13))) return reply(f, cmd, (byte) 0x01);
                if (queries++ == 0) return reply(f, cmd, (byte) 0x97);
                paidAmount = amount;
                // an 84-byte frame: 76 content bytes between the 5-byte head and the CRC and end
                byte[] data = new byte[76];
                data[0] = 0x00;
                System.arraycopy(orderNo, 0, data, 1, 8);
                // Every paid query reports this one fixed card number, while a real terminal
                // reports the card actually swiped.
                byte[] card = {0x12, 0x34, 0x56, 0x78};
                System.arraycopy(card, 0, data, 29, 4);
                return reply(f, cmd, toInts(data));
            default:
                return reply(f, cmd, (byte) 0x90);
        }
    }

    private static int[] toInts(byte[] b) {
        int[] r = new int[b.length];
        for (int i = 0; i < b.length; i++) r[i] = b[i];
        return r;
    }

    private static byte[] reply(byte[] request, int cmd, int... data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(request[1]);
        out.write(request[2]);
        out.write(cmd);
        out.write(data.length);
        for (int d : data) out.write(d);
        byte[] body = out.toByteArray();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x02);
        frame.write(body, 0, body.length);
        byte[] crc = crc(body);
        frame.write(crc, 0, 2);
        frame.write(0x03);
        return frame.toByteArray();
    }

    /** The frame's CRC as it goes on the wire: low byte of the CRC first. */
    private static byte[] crc(byte[] body) {
        int c = CrcCheck.calcCRC16(body, body.length);
        return new byte[]{(byte) c, (byte) (c >> 8)};
    }
}
