/*
 * Base class for tasks that talk to a card terminal over a USB serial link. It holds the command
 * codes and frame markers, opens the port, numbers frames through ZyGlobal and computes the two
 * CRC bytes added to each frame. It also unpacks replies: isRead2End decides when a reply is
 * complete, checkResult cuts bytes before the start marker, and fetchContent returns the data
 * area. A frame is START_MARK, two index bytes, a command byte, a length byte, the data, two CRC
 * bytes and END_MARK. Subclasses set the read-attempt limit through maxTryCount and may override
 * the reply checks.
 */
package com.ke51.selservice.module.zhengyuan.task;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.ke51.selservice.App;
import com.ke51.selservice.module.zhengyuan.CrcCheck;
import com.ke51.selservice.module.zhengyuan.ZyGlobal;
import com.ke51.selservice.task.Task;

import java.util.ArrayList;
import java.util.List;

public abstract class ZyPosTask extends Task {

    /**
     * 发指令 - 签到
     */
    protected final int COMMAND_SIGN_IN              = 0xA0;
    /**
     * 发指令 - 订单号查询 发起
     */
    protected final int COMMAND_ID_QUERY_LAUNCH      = 0xB1;
    /**
     * 发指令 - 订单号查询 查询
     */
    protected final int COMMAND_ID_QUERY             = 0xB2;
    /**
     * 发指令 - 订单号查询 取消
     */
    protected final int COMMAND_ID_QUERY_CANCEL      = 0xB3;
    /**
     * 发指令 - 支付 发起
     */
    protected final int COMMAND_PAY_LAUNCH           = 0xC1;
    /**
     * 发指令 - 支付 查询
     */
    protected final int COMMAND_PAY_QUERY            = 0xC2;
    /**
     * 发指令 - 支付 取消
     */
    protected final int COMMAND_PAY_CANCEL           = 0xC3;
    /**
     * 发指令 - 退款 发起
     */
    protected final int COMMAND_REFUND_LAUNCH        = 0xC4;
    /**
     * 发指令 - 退款 查询
     */
    protected final int COMMAND_REFUND_QUERY         = 0xC5;
    /**
     * START_MARK opens and END_MARK closes every frame. isRead2End and the pay reply loop test the
     * last byte received against END_MARK.
     */
    protected static final byte START_MARK = 0x02;
    protected static final byte END_MARK   = 0x03;
    /**
     * 自定义 广播
     */
    public static final    String USB_PERMISSION     = "com.android.example.USB_PERMISSION";


    public String crc16(String s) {
        // Works on the string's bytes in the platform default charset. The result is unpadded
        // lowercase hex, so a small CRC gives fewer than four digits.
        int i = CrcCheck.getCRC16(s.getBytes(), s.getBytes().length);
        return Integer.toHexString(i);
    }

    public byte[] crc16(byte[] data) {
        int i = CrcCheck.calcCRC16(data, data.length);

        // After the swap, the high byte is written first, so the bytes come out low byte first.
        // For example, a CRC of 0x1234 becomes 0x3412 and is sent as {0x34, 0x12}.
        i = revert(i);

        return new byte[]{(byte) (i >> 8), (byte) i};
    }

    /**
     * 获取最新的帧索引 并保存
     *
     * @return
     */
    public static byte[] updateFrameIndex() {
        // Every outgoing frame takes its two index bytes from here, so the counter kept by
        // ZyGlobal advances once per frame.
        return ZyGlobal.updateFrameIndex();
    }

    /**
     * 生成数据报文
     *
     * @param command
     * @return
     */
    protected byte[] genDatagram(int command) {
        List<Byte> datagram = new ArrayList<>();
        datagram.add(START_MARK);
        byte[] index = updateFrameIndex();
        datagram.add(index[0]);
        datagram.add(index[1]);

        //todo 等待其他的命令出现后再来实现


        return list2arr(datagram);
    }

    protected byte[] list2arr(List<Byte> toWrite) {
        // Unboxes each element. A null element in the list would throw on unboxing.
        byte[] temp = new byte[toWrite.size()];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = toWrite.get(i);
        }
        return temp;
    }

    /**
     * 准备端口
     *
     * @return
     * @throws Exception
     */
    protected UsbSerialPort initPort() throws Exception {
        UsbManager manager = (UsbManager) App.getContext().getSystemService(Context.USB_SERVICE);
        final List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager);
        UsbSerialDriver driver = null;
        for (UsbSerialDriver aDriver : availableDrivers) {
            // Takes the first driver whose USB product id equals this constant. Other terminals
            // are not matched.
            if (aDriver.getDevice().getProductId() == 0x2303) { //todo 必须通用化，不同厂家的id是不同的
                driver = aDriver;
                break;
            }
        }
        if (driver == null) {
            error("未找到餐卡设备");
        }
        // 打开餐卡设备的连接
        UsbDevice usbDevice = driver.getDevice();
        // openDevice returns null when the app has no permission for the device.
        UsbDeviceConnection connection = manager.openDevice(usbDevice);
        if (connection == null) {
            // Requests permission with a broadcast PendingIntent and then reports through error
            // that the user should retry once access is granted.
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(App.getContext(), 0, new Intent(USB_PERMISSION), 0);

            // 未获取权限
            manager.requestPermission(usbDevice, mPermissionIntent);

            error("请授权后重试");
        }
        UsbSerialPort port = driver.getPorts().get(0); // Most devices have just one port (port 0)
        port.open(connection);
        //设置波特率、位元位
        port.setParameters(57600, 8, 1, UsbSerialPort.PARITY_EVEN);
        return port;
    }

    public byte[] hexToByte(String s) {
        // Each pair of characters becomes one byte, and an odd trailing character is ignored. For
        // example, "ff" decodes to 255, which byteValue turns into -1.
        byte[] result = new byte[s.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int index = i * 2;
            result[i] = Integer.decode("0x" + s.substring(index, index + 2)).byteValue();
        }
        return result;
    }

    /**
     * 多个字节转Hex字符串
     */
    public String byteToHex(byte... b) {
        List<Byte> list = new ArrayList<>();
        for (byte aByte : b) {
            list.add(aByte);
        }
        return byteToHex(list);
    }

    public String byteToHex(List<Byte> bytes) {
        StringBuilder buf = new StringBuilder("");
        for (int i = 0; i < bytes.size(); i++) {
            // The & 0xFF removes sign extension, and single digits are padded. For example, bytes
            // 0A FF give "0aff".
            String hex = Integer.toHexString(bytes.get(i) & 0xFF);
            if (hex.length() == 1)
                hex = '0' + hex;
            buf.append(hex);
        }
        return buf.toString().trim();
    }

    /**
     * XOR运算
     *
     * @param s 16进制字符串
     * @return 16进制字符串
     */
    public String getXor(String s) {
        return getXor(hexToByte(s));
    }

    /**
     * XOR运算
     *
     * @param datas 字节数组
     * @return 16进制字符串
     */
    public String getXor(byte[] datas) {
        // At least one byte is needed, since datas[0] is read unconditionally. The result is the
        // XOR of all bytes as two hex digits; for example, 01 02 03 gives "00".
        int temp = datas[0];
        for (int i = 1; i < datas.length; i++) {
            temp = temp ^ datas[i];
        }
        return byteToHex((byte) temp);
    }

    /**
     * 校验返回的数据
     *
     * @param result
     * @param index_local
     * @return
     * @throws Exception
     */
    protected List<Byte> checkResult(List<Byte> result, byte[] index_local) throws Exception {
        //成功数据返回：0x02 FF00 0000 0001A0
        //出错数据返回：0x02 FF04 0000 000501A0
        int totalSize = result.size();
        // An empty reply is reported first, so the last-byte check never reads index -1.
        if (totalSize == 0) {
            error("返回值为空");
        }
        if (result.get(totalSize - 1) != END_MARK) {
            error("返回数据不完整，最后一位不是结束符");
        }
        // A three-byte 02 xx 03 frame is a bare status reply and is returned as it is.
        if ((totalSize == 3) && (result.get(0) == START_MARK) && (result.get(2) == END_MARK)) {
            return result;
        }
        int startMarkIndex = -1;
        // Bytes before the first START_MARK are dropped, and the returned list is a view of the
        // original list.
        for (int i = 0; i < totalSize; i++) {
            if (result.get(i) == START_MARK) {
                startMarkIndex = i;
                break;
            }
        }
        if (startMarkIndex == -1) {
            error("返回数据不完整，找不到起始符");
        }
        return result.subList(startMarkIndex, totalSize);
    }

    /**
     * Maximum number of read passes a subclass allows while it waits for a reply.
     */
    protected abstract int maxTryCount();

    /**
     * 取数据
     *
     * @param contents
     * @return
     * @throws Exception
     */
    protected List<Byte> fetchContent(List<Byte> contents) throws Exception {
        int size = contents.size();


        if ((size == 3) && (contents.get(0) == START_MARK) && (contents.get(2) == END_MARK)) {
            // A bare 02 xx 03 frame yields a content of just the status byte xx.
            return contents.subList(1, 2);
        }
        if ((size == 2) && (contents.get(0) == START_MARK) && (contents.get(1) == END_MARK)) {
            List<Byte> result = new ArrayList<>();
            result.add((byte) 0); //头尾表示无数据
            return result;
        }
        // Offset 4 holds the data length, and the data begins at offset 5. The length is a signed
        // byte, so values above 127 are negative.
        byte fetchLength = contents.get(4);
        if (fetchLength > (size - 3)) {
            error("取数据错误，数据长度：" + fetchLength + "，内容长度：" + size);
        }
        return contents.subList(5, 5 + fetchLength);
    }

    /**
     * 根据头和长度检查判断是否已经读全
     *
     * @param dataReceived 收到的所有数据
     * @return
     */
    protected boolean isRead2End(ArrayList<Byte> dataReceived) {
        try {
            int size = dataReceived.size();
            // Fewer than two bytes cannot be a complete frame.
            if (size < 2) {
                return false;
            }

            if (dataReceived.get(size - 1) != END_MARK) {
                return false;
            }
            // A bare 02 xx 03 frame is complete at three bytes.
            if ((size == 3) && (dataReceived.get(0) == START_MARK) && (dataReceived.get(2) == END_MARK)) {
                return true;
            }
            if (size > 5) {
                //0   1 2 3   4 5 6
                //0x02 FF04 0000 000501A0 03
                //计算长度 签到返回长度9
                byte fetchLength = dataReceived.get(4);
                // A full frame is 5 header bytes + data + 2 CRC bytes + END_MARK. For example, a
                // length of 9 is complete at 17 bytes, since 17 - 3 - 5 = 9.
                if (fetchLength == (size - 3 - 5)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // A failure here is printed and treated as not yet complete, so reading continues.
            e.printStackTrace();
        }
        return false;
    }

    private static int revert(int i) {
        //反转前2个字节
        i = (i & 0x00ff) << 8 | (i & 0xff00) >> 8;
        return i;
    }

}
