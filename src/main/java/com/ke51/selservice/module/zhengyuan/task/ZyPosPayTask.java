/*
 * Runs one card payment on a serial card terminal over USB. exec opens the port, signs in through
 * a ZyPosSignTask on that same port, sends a pay-launch frame with a generated bill number and the
 * amount in cents, then polls with pay-query frames until the terminal gives a final status. pay
 * returns the bill bytes, and query sends them back in every poll. Progress is reported through
 * the onQuery hook, and a successful reply becomes a PayMethod passed to onPaySucceed. cancel sets
 * a volatile flag that the read loops check between reads, and exec closes the port in its finally
 * block.
 */
package com.ke51.selservice.module.zhengyuan.task;

import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.ke51.selservice.module.order.PayMethod;
import com.ke51.selservice.module.zhengyuan.ZyGlobal;
import com.ke51.selservice.utlis.DecimalUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ZyPosPayTask extends ZyPosTask {

    private static final String TAG = "ZyPosPayTask";
    /**
     * Amount as passed in. The PayMethod reported on success takes its price from this value, not
     * from the cents in mPrice.
     */
    private final float mPriceOrig;
    private long mPrice;  //单位分
    /**
     * Volatile so that a cancel() from another thread is seen by the read loops in pay and query.
     * It is only checked between reads, so a cancel waits for the current read, which can block up
     * to 1000 ms.
     */
    private volatile boolean mRelease  = false;
    private       int    mTimeOutPay   = 3000;
    private       int    mTryCount     = 0;
    /**
     * Returned by maxTryCount, so it bounds the read loop in pay. With 1000 ms reads that time
     * out, this is about 30 seconds; query uses its own limit.
     */
    private       int    MAX_TRY_COUNT = 30;

    public ZyPosPayTask(float price) {
        mPriceOrig = price;
        // Price times 100, passed through DecimalUtil.trim and truncated by the long cast. pay
        // later sends only the low four bytes of this value.
        mPrice = (long) DecimalUtil.trim(price * 100);
    }

    @Override
    public void exec() throws Exception{
        UsbSerialPort port = initPort();
        try {
            //先签到
            ZyPosSignTask signTask = new ZyPosSignTask();
            // Sign-in runs first and is given the already open port, so signIn neither opens nor
            // closes it.
            signTask.signIn(port);
            Log.i(TAG, "签到成功");
            //发送支付
            List<Byte> billListOrigin = pay(port);
            Log.i(TAG, "发起支付成功，单号：" + byteToHex(billListOrigin));
            //轮询查询
            onQuery( "等待刷卡支付...");

            // Short pause before the first poll; each later poll waits the same 500 ms.
            sleep(500L);
            query(billListOrigin, port);

        } finally {
            try {
                // Runs on success and on any exception, so the port opened above is released on
                // every path out of exec.
                port.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询
     *
     * @param billListOrigin
     * @param port
     * @throws Exception
     */
    private void query(List<Byte> billListOrigin, UsbSerialPort port) throws Exception {
        Log.i(TAG, "支付查询中，单号：" + byteToHex(billListOrigin));

        // Frame: START_MARK, two frame-index bytes, command, a fixed length byte of 8, the bill
        // bytes from pay, two CRC bytes, END_MARK.
        List<Byte> datagram = new ArrayList<>();
        datagram.add(START_MARK);
        // Each poll takes a fresh frame index, so repeated queries never reuse the index of the
        // launch frame.
        byte[] index = updateFrameIndex();
        datagram.add(index[0]);
        datagram.add(index[1]);
        datagram.add((byte) COMMAND_PAY_QUERY);
        datagram.add((byte) 0x08);
        //数据区域
        datagram.addAll(billListOrigin);

        //doubleCrc
        byte[] double_crc = crc16(list2arr(datagram.subList(1, datagram.size())));
        // The CRC is computed over every byte after START_MARK (index, command, length and bill).
        // crc16 returns its two bytes low byte first.
        for (int i = 0; i < double_crc.length; i++) {
            datagram.add(double_crc[i]);
        }
        datagram.add(END_MARK);

        byte[] dataToWrite = list2arr(datagram);

        int retSize;
        try {
            // Write timeout of 2000 ms. A failed write is reported through error with the
            // exception message.
            port.write(dataToWrite, 2000);
        } catch (Exception e) {
            error("发起支付查询超时：" + e.getMessage());
        }
        /******************************************************/

        ArrayList<Byte> dataReceived = new ArrayList<>();
        boolean isReceiveOver = false;
        int count_loop_read = 0;
        // cancel() sets mRelease to stop this loop. If the loop stops that way, isReceiveOver stays
        // false and the "no data" error below is raised.
        while (!mRelease && !isReceiveOver) {
            // 84 bytes is the size of the full success reply shown below. Smaller reads are
            // gathered in dataReceived across loop passes.
            byte ret[] = new byte[84];
            retSize = port.read(ret, 1000);
            Log.i(TAG, "支付查询中，ret_size：" + retSize + "data:" + byteToHex(ret));
            Log.i(TAG, "支付查询中，full_size：" + dataReceived.size() );
            if (retSize == -1) {
                error("支付查询失败");
            }
            if (retSize > 0) {
                for (int i = 0; i < retSize; i++) {
                    dataReceived.add(ret[i]);
                    // The frame check runs after every byte, so any bytes that follow a complete
                    // frame in the same read are dropped.
                    if (isRead2End(dataReceived)) {
                        //如果读到结束符
                        isReceiveOver = true;
                        break;
                    }
                }
            }
            count_loop_read++;
            // A fixed limit of 100 reads, not maxTryCount(), applies to each single poll.
            if (count_loop_read >= 100) {
                error("尝试次数过多，已取消查询，请确认是否支付");
            }
        }

        // This is reached after a cancel, because the loop then ends with no complete frame.
        if (!isReceiveOver) {
            error("查询失败，未读到数据");
        }

        /*****************************************************/
        List<Byte> contents = checkResult(dataReceived, index);
        // checkResult drops anything before the first START_MARK, and fetchContent returns the
        // data area. The first byte of that data area is the status.
        contents = fetchContent(contents);
        Byte ret = contents.get(0);
        // Status 0x00 means paid, and 0x97 or 0x01 means no card transaction yet. Any other value
        // is turned into a message by ZyGlobal.getErr.
        if (ret != 0x00 && ret != (byte) 0x97 && ret != 0x01) {
            error(ZyGlobal.getErr(ret));
        }
        if (ret == 0x00) {
            //成功数据返回：0x02 3100 0000 0502
            // 02654B 000008 00011614 0000005B 472E 58 4C0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000C2400000005A28033C3E78C3
            // 84个字节
            PayMethod payMethod = new PayMethod();
            payMethod.name = "餐卡支付";
            payMethod.price = DecimalUtil.trim(mPriceOrig);
            // A success reply must carry at least 69 content bytes, because the field slices below
            // reach up to index 69.
            if (contents.size() < 69) {
                error("支付查询返回数据异常，请在餐卡机上按返回键取消后重试" + contents.size());
            }
            try {
                // The data area after the status byte is read as fixed slices: 8 bytes at 1..9, 4
                // at 9..13, 16 at 13..29, 4 at 29..33, 16 at 33..49, 11 at 49..60, then 2, 4 and 3
                // bytes up to 69.
                List<Byte> pay_no = contents.subList(1,9); //0800 0116
                List<Byte> 商户客户id = contents.subList(9,13); //用于识别多商户的id 暂时未用到
                List<Byte> 应收金额 = contents.subList(13,29);
                List<Byte> 卡号 = contents.subList(29,33);
                List<Byte> 余额 = contents.subList(33,49);
                List<Byte> 门禁卡号 = contents.subList(49,60);
                List<Byte> 锁机状态 = contents.subList(60,62);
                List<Byte> 内卡对应码 = contents.subList(62,66);
                List<Byte> 保留 = contents.subList(66,69);
                // Only the 29..33 slice and the 1..9 slice leave this method, as lowercase hex.
                // For example, bytes 00 01 16 14 become "00011614".
                payMethod.card_no = byteToHex(卡号);
                payMethod.pay_no = byteToHex(pay_no);
            } catch (Exception e) {
                // If slicing fails, the trace is printed and payMethod still goes to onPaySucceed,
                // with whichever of card_no and pay_no were not yet set left unset.
                e.printStackTrace();
            }
            onPaySucceed(payMethod);  //支付成功
        } else if (ret == (byte) 0x97 || ret == 0x01) {
            //没交易
            onQuery("等待刷卡支付...");
            sleep(500L);
            // Polling repeats by recursion with the same bill bytes. Each pass adds a stack frame
            // until a final status, an error or a cancel ends it.
            query(billListOrigin, port);
        }
    }

    private List<Byte> pay(UsbSerialPort port) throws Exception {
        try {
            // Frame: START_MARK, two index bytes, COMMAND_PAY_LAUNCH, length 12 declared for the
            // bill bytes plus four price bytes, the data, two CRC bytes, END_MARK.
            List<Byte> datagram = new ArrayList<>();
            datagram.add(START_MARK);
            byte[] index = updateFrameIndex();
            datagram.add(index[0]);
            datagram.add(index[1]);
            datagram.add((byte) COMMAND_PAY_LAUNCH);
            datagram.add((byte) 0x0c);
            //数据区域
            List<Byte> billListOrigin = ZyGlobal.genOrderNo();
            datagram.addAll(billListOrigin);

            //公有字段
            byte[] priceByte = longToByte(mPrice);
            for (byte b : priceByte) {
                datagram.add(b);
            }
            byte[] double_crc = crc16(list2arr(datagram.subList(1, datagram.size())));
            for (int i = 0; i < double_crc.length; i++) {
                datagram.add(double_crc[i]);
            }
            datagram.add(END_MARK);

            byte[] dataToWrite = list2arr(datagram);

            int retSize;
            try {
                port.write(dataToWrite, 2000);
            } catch (Exception e) {
                error("发起支付超时：" + e.getMessage());
            }
            /******************************************************/

            List<Byte> dataReceived = new ArrayList<>();
            boolean isReceiveOver = false;
            int count_loop_read = 0;
            while (!mRelease && !isReceiveOver) {
                // A 16-byte buffer is enough for the one-byte status reply this command expects.
                byte ret[] = new byte[16];
                retSize = port.read(ret, 1000);
                if (retSize == -1) {
                    error("支付失败，请重试");
                }
                if (retSize > 0) {
                    for (int i = 0; i < retSize; i++) {
                        byte aByte = ret[i];
                        dataReceived.add(aByte);
                        // This loop ends at the first 0x03 byte received, not at the length check
                        // of isRead2End used by query and signIn.
                        if (aByte == END_MARK) {
                            //如果读到结束符
                            isReceiveOver = true;
                            break;
                        }
                    }
                }
                count_loop_read++;
                // The limit comes from maxTryCount(), which is 30 here.
                if (count_loop_read >= maxTryCount()) {
                    error("尝试次数过多，已取消查询，请确认顾客是否支付");
                }
            }

            if (!isReceiveOver) {
                error("失败，未读到数据");
            }

            /*****************************************************/
            List<Byte> contents = checkResult(dataReceived, index);
            contents = fetchContent(contents);
            // The launch reply must carry exactly one content byte, the status.
            if (contents.size() != 1) {
                error("发起支付返回数据异常，错误的长度，" + contents.size());
            }
            Byte ret = contents.get(0);
            if (ret == 0x00) {
                //成功数据返回：0x02 3100 0000 0502
                return billListOrigin;
            } else {
                error(ZyGlobal.getErr(ret));
            }
            return billListOrigin;
        } catch (Exception e) {
            // Exceptions pass to exec unchanged; the port is closed there.
            throw e;
        }
    }

    /**
     * Maps a payment-type code to a display name. Codes 2 and 3, 4 and 5, and 6 and 7 share a
     * name, and any code outside 1..8 gives null.
     */
    private String getPayName(Byte aByte) {
        String payName = null;
        switch (aByte) {
            case 0x01:
                payName = "银行卡支付";
                break;
            case 0x02:
            case 0x03:
                payName = "微信支付";
                break;
            case 0x04:
            case 0x05:
                payName = "支付宝";
                break;
            case 0x06:
            case 0x07:
                payName = "丰收互联";
                break;
            case 0x08:
                payName = "银联支付";
                break;

        }
        return payName;
    }

    /**
     * Does nothing here. An override receives the PayMethod built from a 0x00 query status.
     */
    public void onPaySucceed(PayMethod payMethod) {
    }

    /**
     * Does nothing here. An override receives the waiting message sent before each poll.
     */
    public void onQuery(String msg) {
    }

    @Override
    public void cancel() {
        // Sets the flag only; the read loop in progress stops after its current read returns.
        mRelease = true;
    }

    @Override
    protected int maxTryCount() {
        return MAX_TRY_COUNT;
    }

    /**
     * Little-endian, four bytes, so bits above 32 are dropped. For example, 1250 gives E2 04 00
     * 00.
     */
    public static byte[] longToByte(long number) {
        long temp = number;
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (temp & 0xff);
            temp = temp >> 8;
        }
        return b;
    }

    /**
     * Inverse of longToByte, low byte first. For example, E2 04 00 00 gives 1250, and bytes are
     * masked with 0xff so none of them sign-extend.
     */
    public static long byteToLong(byte[] b) {
        // 低位在前
        long s = 0;
        int shift = 0;
        for (int i = 0; i < b.length; i++) {
            s += (long) (b[i] & 0xff) << shift;
            shift += 8;
        }
        return s;
    }

    /**
     * Swaps the two low bytes and drops higher bits. For example, 0x1234 becomes 0x3412.
     */
    private static int revert(int i) {
        i = (i & 0x00ff) << 8 | (i & 0xff00) >> 8;
        return i;
    }

}
