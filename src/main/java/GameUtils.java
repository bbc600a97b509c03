/*
 * Collects the static helpers the game shares: image loading, the fixed-point projection used when
 * drawing actors, segment and rectangle geometry, an integer square root, a random range, a banded
 * gradient fill, and save data. Saving goes through intsToBytes then saveRecord, and loading goes
 * through loadRecord then bytesToInts, both working on record 1 of a named RecordStore. The single
 * Random is created once in the static block and shared by every randomRange call.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// 工具类，集中了游戏需要用到的大部分算法
public class GameUtils {
    // 随机数生成器
    static Random random;
    
    static {
        random = new Random();
    }
    
    // 加载png图片
    static Image loadImage(String name) {
        // On failure the resource path is printed and null is returned, so callers must handle a
        // missing image.
        Image img = null;
        name = "/" + name + ".png";
        try {
            img = Image.createImage(name);
        } catch (IOException e) {
            System.out.println(name);
            e.printStackTrace();
        }
        return img;
    }
    
    // 根据y坐标缩放x坐标并转为像素值
    public static int normalize(int pos, int add) {
        // Coordinates are 8-bit fixed point. x is clamped to ±17920 (70 pixels) and multiplied by
        // (71680 + add) / 71680, so a larger add spreads x further from zero. Example: pos 2560
        // with add 7168 gives 2560 * 78848 / 71680 = 2816, which shifts to 11 pixels; with add 0
        // the result would be 10.
        int i = 4;
        int j = 17920;
        int k = 17920 * i;
        if (pos <= -j) {  // 超出X轴最小坐标
            pos = -j;
        } else if (pos >= j) {  // 超出X轴最大坐标
            pos = j;
        }
        return (pos * (k + add) / k) >> 8;
    }
    
    // 在线段(size[0],size[1])-(size[2],size[3])上求y=position处的x，
    // x在[delta,offset]内时返回{x,position}，否则返回null
    static int[] clipToEdge(int[] size, int delta, int offset, int position) {
        // Only positions within the segment's y span are solved, and x is linearly interpolated.
        // Example: segment (0,0)-(100,50) at position 25 gives x = 25 * 100 / 50 = 50, returned as
        // {50, 25} if 50 lies in [delta, offset].
        if (position >= size[1] && position <= size[3]) {
            int finalPos = size[0] + (position - size[1]) * (size[2] - size[0]) / (size[3] - size[1]);
            if (finalPos >= delta && finalPos <= offset) {
                return new int[]{finalPos, position};
            }
            return null;
        }
        return null;
    }
    
    // 计算距离
    static int distance(int x1, int y1, int x2, int y2) {
        // 计算两点之间的平行x轴距离
        int dx = x2 - x1;
        // 计算两点之间的平行y轴距离
        int dy = y2 - y1;
        // Returns the Euclidean distance truncated to an int, using the integer sqrt below.
        return sqrt((dx * dx) + (dy * dy));
    }
    
    /**
     * 牛顿法求整数平方根
     * 参数1: 计算的数字
     */
    static final int sqrt(int input) {
        int m0, m1, next;
        m1 = 10;
        // The guess starts at about a quarter of input, and the loop stops once one Newton step
        // changes it by at most 1. Example: 100 goes 26, 14, 10, 10 and returns 10; 0 and 1 return
        // themselves.
        m0 = (input / 2 + 2) / 2;
        while (m1 > 1 || m1 < -1) {
            next = (m0 + input / m0) / 2;
            m1 = m0 - next;
            m0 = next;
        }
        return m0;
    }
    
    // 逐步累加count直到其变为负数，按前进的步数偏移起点坐标
    static int[] computeArc(int delta, int xOffset, int yOffset, int mult, int angle, int x, int y, int count) {
        int leftEdge = 0;
        int start = delta;
        
        // The loop ends only once count drops below zero, so the added terms must eventually be
        // negative. Example: delta 0, xOffset -3, yOffset 0 and count 5 take two steps (5 to 2 to
        // -1), giving x + 2 * mult and y + 2 * angle plus 4096, which is 16 pixels in 8-bit fixed
        // point.
        while (count >= 0) {
            delta++;
            count = count + (xOffset + yOffset * (delta >> 1));
            leftEdge = delta;
        }
        return new int[]{x + (leftEdge - start) * mult,
                y + (leftEdge - start) * angle + 16 * (1 << 8)};
    }
    
    // 碰撞检测
    static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Edges are inclusive, so rectangles that only touch count as overlapping: (0,0,10,10) and
        // (10,0,5,5) return true.
        return y1 + h1 >= y2 && y1 <= y2 + h2 && x1 + w1 >= x2 && x1 <= x2 + w2;
    }
    
    // 随机数-取指定范围内的随机数
    public static final int randomRange(int start, int size) {
        // With n = size - start + 1, the remainder lies between -(n - 1) and n - 1, and negating a
        // negative one folds it into 0..n-1, so the result is in [start, size]. Example: start 3
        // and size 7 give n = 5 and results from 3 to 7.
        int num = random.nextInt() % (size - start + 1);
        if (num >= 0) {
            return num + start;
        }
        return -num + start;
    }
    
    // 绘制渐变
    public static void fillGradient(Graphics g, int startColor, int endColor, int drawX, int startY, int endY, int width, int step) {
        // Channels are read from the low byte upward and interpolated linearly between startY and
        // endY. Example: a low byte going from 0 to 255 over 100 rows gives 255 * 50 / 100 = 127
        // at row 50.
        int size = endY - startY;
        int s1 = startColor & 0x000000ff;
        int s2 = (startColor >> 8) & 0x000000ff;
        int s3 = (startColor >> 16) & 0x000000ff;
        int e1 = endColor & 0x000000ff;
        int e2 = (endColor >> 8) & 0x000000ff;
        int e3 = (endColor >> 16) & 0x000000ff;
        int i1 = e1 - s1;
        int i2 = e2 - s2;
        int i3 = e3 - s3;
        int COLOR_STEP = 2;
        
        // A band starts every 2 rows and each is step rows tall, so a step below 2 leaves gaps; an
        // endY not above startY draws nothing.
        for (int i = startY; i < endY; i += COLOR_STEP) {
            int diff = i - startY;
            int a1 = i1 * diff / size + s1;
            int a2 = i2 * diff / size + s2;
            int a3 = i3 * diff / size + s3;
            int color = a1 + (a2 << 8) + (a3 << 16);
            g.setColor(color);
            g.fillRect(drawX, i, width, step);
        }
    }
    
    // 加载存档数据
    static byte[] loadRecord(String recordName) {
        byte[] rec = null;
        try {
            RecordStore rs = RecordStore.openRecordStore(recordName, true);
            // An empty store yields null, and any exception leaves rec as it was when the failure
            // happened.
            if (rs.getNumRecords() == 0) {
                rec = null;
            } else {
                rec = rs.getRecord(1);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        return rec;
    }
    
    // 保存游戏信息
    static void saveRecord(byte[] rec, String recordName) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordName, true);
            // The first save adds the record, which becomes record 1 in a new store; later saves
            // overwrite record 1.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(rec, 0, rec.length);
            } else {
                rs.setRecord(1, rec, 0, rec.length);
            }
        } catch (Exception e) {
        }
        // The store is closed even when the write fails.
        try {
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        rs = null;
    }
    
    // byte数组转数值数组
    static int[] bytesToInts(byte[] rec, int size) {
        // Returns size ints read big-endian, 4 bytes each. A null input gives all zeros, and a
        // short array stops at the read that fails, leaving the later entries 0.
        int[] array = new int[size];
        if (rec != null) {
            DataInputStream in =
                    new DataInputStream(new ByteArrayInputStream(rec));
            try {
                if (rec != null) {
                    for (int i = 0; i < array.length; i++) {
                        array[i] = in.readInt();
                    }
                }
                in.close();
            } catch (IOException e) {
            }
        }
        return array;
    }
    
    // 数值数组转byte数组
    static byte[] intsToBytes(int[] array) {
        ByteArrayOutputStream baos =
                new ByteArrayOutputStream();
        // Each int is written as 4 big-endian bytes, the layout bytesToInts reads back, so 10 ints
        // give 40 bytes.
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            for (int i = 0; i < array.length; i++) {
                dos.writeInt(array[i]);
            }
        } catch (IOException e) {
        }
        byte[] rec = baos.toByteArray();
        try {
            dos.close();
            baos.close();
        } catch (IOException e) {
        }
        return rec;
    }
    
    // 记录排序：每条记录5个整数，按第5项与第4项的比值降序排列
    static int[] sortRows(int[] rec) {
        int taa, tab, tac, tad, tae;
        // Rows start at index 2 with a stride of 5, giving 9 rows at 2, 7, … 42; indices 0 and 1
        // are untouched. A row whose first value is -1 is empty and takes any later non-empty row.
        for (int aa = 2; aa < 47; aa = aa + 5) {
            for (int bb = aa; bb < 47; bb = bb + 5) {
                if (rec[bb] != -1) {
                    if (rec[aa] == -1 || (rec[bb + 3] != 0 && rec[aa + 3] != 0)) {
                        // The ratio is the fifth value times 1000 over the fourth, so 3 and 2 give
                        // 1500. When either row has a zero fourth value, it is swapped only into
                        // an empty slot, and equal ratios swap only when bb is the last row.
                        if (rec[aa] == -1 || (rec[aa] != -1 && ((rec[bb + 4] * 1000 / rec[bb + 3]) > (rec[aa + 4] * 1000 / rec[aa + 3]) || ((rec[bb + 4] * 1000 / rec[bb + 3]) == (rec[aa + 4] * 1000 / rec[aa + 3]) && bb == 42)))) {
                            taa = rec[aa];
                            tab = rec[aa + 1];
                            tac = rec[aa + 2];
                            tad = rec[aa + 3];
                            tae = rec[aa + 4];

                            rec[aa] = rec[bb];
                            rec[aa + 1] = rec[bb + 1];
                            rec[aa + 2] = rec[bb + 2];
                            rec[aa + 3] = rec[bb + 3];
                            rec[aa + 4] = rec[bb + 4];

                            rec[bb] = taa;
                            rec[bb + 1] = tab;
                            rec[bb + 2] = tac;
                            rec[bb + 3] = tad;
                            rec[bb + 4] = tae;
                        }
                    }
                }
            }
        }
        return rec;
    }
}
