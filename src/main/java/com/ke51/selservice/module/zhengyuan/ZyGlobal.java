/*
 * Keeps shared static state for framing messages to a payment device: a two-byte frame number
 * persisted through SPUtils, an in-memory two-byte order sequence, a time-based order number, a
 * version byte list stored as JSON, and a lazily built table from response error codes to text.
 */
package com.ke51.selservice.module.zhengyuan;

import com.google.gson.reflect.TypeToken;
import com.ke51.selservice.utlis.JsonUtil;
import com.ke51.selservice.utlis.SPUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZyGlobal {
    public static int FRAME_INDEX = 4;
    public static int ORDER_INDEX = 1;
    private static List<Byte> ZY_VERSION;

    static {
        // Resumes one past the last saved frame number so a restart does not reuse it; with
        // nothing saved it starts at 1, replacing the initial 4.
        FRAME_INDEX = SPUtils.getInt("FRAME_INDEX", 0);
        FRAME_INDEX++;
        String json = SPUtils.getString("ZY_VERSION", "[]");
        // A null parse result is replaced with an empty list below.
        ZY_VERSION = JsonUtil.fromJson(json, new TypeToken<ArrayList<Byte>>() {
        }.getType());
        if (null == ZY_VERSION) {
            ZY_VERSION = new ArrayList<>();
        }
    }

    public static void saveVersion(List<Byte> versionList) {
        ZY_VERSION = versionList;
        SPUtils.put("ZY_VERSION", JsonUtil.toJson(versionList));
    }

    public static Map<Byte, String> errMap;

    /**
     * Returns the current number as two big-endian bytes and saves it, skipping by recursion any
     * number with a 0x02 or 0x03 byte: starting from 1 the calls return 1, then 4, since 2 and 3
     * are skipped. A high byte of 0x02 or 0x03 skips 256 numbers in a row. After 65535 it restarts
     * at 4.
     */
    public static byte[] updateFrameIndex() {
        if (FRAME_INDEX > 65535) FRAME_INDEX = 4;
        int cur = FRAME_INDEX++;
        SPUtils.put("FRAME_INDEX", cur);
        byte[] res = new byte[]{(byte) (cur >> 8), (byte) cur};
        for (byte re : res) {
            if (re == 0x02 || re == 0x03) {
                // 帧序号字节不能为0x02或0x03，跳到下一个序号
                return updateFrameIndex();
            }
        }
        return res;
    }

    /**
     * Same byte layout as the frame number, but not persisted, not skipping any byte values, and
     * wrapping from 65535 to 1.
     */
    public static byte[] updateOrderIndex() {
        if (ORDER_INDEX > 65535) ORDER_INDEX = 1;
        int cur = ORDER_INDEX++;
        return new byte[]{(byte) (cur >> 8), (byte) cur};
    }

    /**
     * Eight bytes: year minus 2000, month, day, hour, minute, second, then the two order-sequence
     * bytes. Calendar.MONTH is zero-based and no 1 is added, so January is stored as 0.
     */
    public static List<Byte> genOrderNo() {
        long ms = System.currentTimeMillis();
        Date date = new Date(ms);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR) - 2000;
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        List<Byte> orderNoList = new ArrayList<>();
        orderNoList.add((byte) year);
        orderNoList.add((byte) month);
        orderNoList.add((byte) day);
        orderNoList.add((byte) hour);
        orderNoList.add((byte) minute);
        orderNoList.add((byte) second);
        for (byte o : updateOrderIndex()) {
            orderNoList.add(o);
        }
        return orderNoList;
    }

    /**
     * Builds the table on the first call only. Unknown codes get a generic message with the code
     * in hex; the byte is sign-extended first, so 0xA0 prints as ffffffa0.
     */
    public static String getErr(byte errCode) {
        if (null == errMap) {
            errMap = new HashMap<>();
            errMap.put((byte) 0x01, "已有支付进行中，请不要刷卡并按餐卡机返回键再重试");
            errMap.put((byte) 0x02, "卡户无效");
            errMap.put((byte) 0x03, "请重新放卡");
            errMap.put((byte) 0x04, "读写卡错误");
            errMap.put((byte) 0x05, "钱包余额不足");
            errMap.put((byte) 0x06, "超出消费范围");
            errMap.put((byte)0x07, "超出有效期");
            errMap.put((byte)0x08, "单笔金额超限");
            errMap.put((byte)0x09, "日累金额超限");
            errMap.put((byte)0x10, "超出消费限次");
            errMap.put((byte)0x11, "已在支付,无法撤销");
            errMap.put((byte)0x12, "该笔交易已经退款");
            errMap.put((byte)0x13, "该笔订单号未找到，无法撤销或退款。");
            errMap.put((byte)0x14, "请重新刷卡...");
            errMap.put((byte)0x15, "无效二维码");
            errMap.put((byte) 0x91, "CRC16校验错误");
            errMap.put((byte) 0x92, "报文格式不正确");
            errMap.put((byte) 0x93, "第三方设备未经授权");
            errMap.put((byte) 0x94, "第三方设备的包序号重复");
            errMap.put((byte) 0x95, "正元POS机无法运行");
            errMap.put((byte) 0x96, "第三方设备发送的支付订单号错误");
            errMap.put((byte) 0x97, "等待支付中");
            errMap.put((byte) 0x98, "支付已完成无法撤销");
            errMap.put((byte) 0x99, "支付失败或者信息查询失败");
            errMap.put((byte) 0x9a, "支付成功");
            errMap.put((byte) 0x9b, "冲正失败");
            errMap.put((byte) 0x9c, "通信故障");
            errMap.put((byte) 0x9f, "正元POS机响应超时");
        }
        if (errMap.containsKey(errCode)) {
            return errMap.get(errCode);
        } else {
            return "未知的错误，错误码：" + Integer.toHexString(errCode);
        }
    }
}
