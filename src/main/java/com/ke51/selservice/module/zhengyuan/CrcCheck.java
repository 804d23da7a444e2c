package com.ke51.selservice.module.zhengyuan;

/**
 * CRC-16 of the card terminal's frames (CCITT polynomial 0x1021, start value 0xFFFF), taken over
 * the frame from the frame index through the data.
 */
public class CrcCheck {

    public static int calcCRC16(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            // Each byte enters the top of the register, most significant bit first.
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        // The shifts carry past 16 bits, so the result is masked.
        return crc & 0xFFFF;
    }

    public static int getCRC16(byte[] data, int len) {
        return calcCRC16(data, len);
    }
}
