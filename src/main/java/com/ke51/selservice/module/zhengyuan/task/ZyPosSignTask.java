/*
 * Sends the sign-in command to the card terminal and checks its reply. signIn either works on a
 * port the caller already opened, as the pay task does, or opens and closes its own when given
 * null, as exec does. The reply goes through checkResult and fetchContent. A nonzero status is
 * reported through error, and a nine-byte content has its last eight bytes stored through
 * ZyGlobal.saveVersion. cancel only sets this instance's flag, so a task that creates its own
 * ZyPosSignTask cannot stop that task's read loop, which ends on a full frame or after 20 reads.
 */
package com.ke51.selservice.module.zhengyuan.task;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.ke51.selservice.module.zhengyuan.ZyGlobal;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到任务
 */
public class ZyPosSignTask extends ZyPosTask {

    /**
     * Belongs to this instance only; only this object's cancel() sets it.
     */
    private volatile boolean mRelease = false;


    @Override
    public void exec() throws Exception {
        // Passing null makes signIn open its own port and close it before returning.
        signIn(null);
    }

    /**
     * 签到
     *
     * @throws Exception
     */
    public List<Byte> signIn(UsbSerialPort port_exist) throws Exception {
        // Records whether the port was opened here, so the finally block closes only such a port.
        boolean new_port = false;
        UsbSerialPort port = port_exist;
        if (port == null) {
            port = initPort();
            new_port = true;
        }
        try {
            List<Byte> datagram = new ArrayList<>();
            datagram.add(START_MARK);
            byte[] index = updateFrameIndex();
            datagram.add(index[0]);
            datagram.add(index[1]);
            datagram.add((byte) COMMAND_SIGN_IN);
            // Length 9 covers the data area that follows: the byte 0x03 and then eight zero bytes.
            datagram.add((byte) 0x09);
            datagram.add((byte) 0x03);
            //数据区域
            for (int i = 0; i < 8; i++) {
                datagram.add((byte) 0x00);
            }
            //crc
            byte[] double_crc = crc16(list2arr(datagram.subList(1, datagram.size())));
            // The CRC covers everything after START_MARK and is appended low byte first, as in the
            // pay frames.
            for (int i = 0; i < double_crc.length; i++) {
                datagram.add(double_crc[i]);
            }
            datagram.add(END_MARK);

            byte[] dataToWrite = list2arr(datagram);

            int retSize;
            try {
                // 1000 ms write timeout. A failed write goes to error with the exception message.
                port.write(dataToWrite, 1000);
            } catch (Exception e) {
                error("发送签到数据超时：" + e.getMessage());
            }
            /******************************************************/

            ArrayList<Byte> dataReceived = new ArrayList<>();
            boolean isReceiveOver = false;
            int count_loop_read = 0;
            while (!mRelease && !isReceiveOver) {
                byte ret[] = new byte[16]; //1 获取数据包长度  2 读为结尾
                // Each read blocks up to 2000 ms, so 20 empty reads take about 40 seconds.
                retSize = port.read(ret, 2000);
                System.out.println("ret_size:      " + retSize);
                if (retSize == -1) {
                    error("签名失败，请重试");
                }
                if (retSize > 0) {
                    for (int i = 0; i < retSize; i++) {
                        byte aByte = ret[i];
                        dataReceived.add(aByte);
                        // Completion is decided by the length byte at offset 4. For example, a
                        // length of 9 needs 17 bytes in all.
                        if (isRead2End(dataReceived)) {
                            //如果读到结束符
                            isReceiveOver = true;
                            break;
                        }
                    }
                }
                count_loop_read++;
                if (count_loop_read >= maxTryCount()) {
                    error("尝试次数过多，已取消签到，请重试");
                }
            }
            if (!isReceiveOver) {
                error("签到失败，未读到数据");
            }

            /*****************************************************/
            List<Byte> contents = checkResult(dataReceived, index);
            contents = fetchContent(contents);
            // The first content byte is the status, and only 0x00 is accepted.
            Byte ret = contents.get(0);
            if (ret != 0x00) {
                error(ZyGlobal.getErr(ret));
            }
            if (contents.size() == 9) {
                // A nine-byte content is the status plus eight more bytes, and those eight are
                // stored.
                ZyGlobal.saveVersion(contents.subList(1, 9));
            }
            // The returned list still starts with the status byte.
            return contents;
        } finally {
            if (new_port) {
                // Only a port this method opened is closed; a port passed in by the caller stays
                // open.
                if (port != null) {
                    port.close();
                    port = null;
                }
            }
        }
    }

    @Override
    protected List<Byte> checkResult(List<Byte> result, byte[] index_local) throws Exception {
        //成功数据返回：0x02 FF00 0000 0001A0
        //出错数据返回：0x02 FF04 0000 000501A0
        int totalSize = result.size();
        // An empty reply is reported first, so that get(totalSize - 1) is never called with an
        // index of -1.
        if (totalSize == 0) {
            error("返回值为空");
        }
        if (result.get(totalSize - 1) != END_MARK) {
            error("返回数据不完整，最后一位不是结束符");
        }
        // A three-byte frame 02 xx 03 is a bare status reply and is returned as it is.
        if ((totalSize == 3) && (result.get(0) == START_MARK) && (result.get(2) == END_MARK)) {
            return result;
        }
        int startMarkIndex = -1;
        // Leading bytes before the first START_MARK are cut off. For example, FF 02 ... 03 becomes
        // 02 ... 03.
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

    @Override
    protected List<Byte> fetchContent(List<Byte> contents) throws Exception {
        int size = contents.size();
        if ((size == 3) && (contents.get(0) == START_MARK) && (contents.get(2) == END_MARK)) {
            // For a bare 02 xx 03 frame, the content is the single status byte xx.
            return contents.subList(1, 2);
        }
        if ((size == 2) && (contents.get(0) == START_MARK) && (contents.get(1) == END_MARK)) {
            List<Byte> result = new ArrayList<>();
            // A bare 02 03 frame counts as status 0x00.
            result.add((byte) 0);
            return result;
        }
        // Offset 4 is the length byte. The data starts at offset 5; two CRC bytes and END_MARK
        // follow it.
        byte fetchLength = contents.get(4);
        if (fetchLength > (size - 3)) {
            error("取数据错误，数据长度：" + fetchLength + "，内容长度：" + size);
        }
        return contents.subList(5, 5 + fetchLength);
    }

    @Override
    public void cancel() {
        mRelease = true;
    }

    @Override
    protected int maxTryCount() {
        // Bounds the sign-in read loop to 20 reads.
        return 20;
    }
}
