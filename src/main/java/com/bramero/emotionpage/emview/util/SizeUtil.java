/*
 * Holds one shared per-row emoji count derived from a size value.
 */
package com.bramero.emotionpage.emview.util;

public class SizeUtil {
    static private SizeUtil util = new SizeUtil();//单例模式

    static private double Sizestandard = 1.4;//定义一个标准值作为标准，实际宽除以标准为表情个数(以密度来计算)
    private int itemSize = 4;//表情的每行个数或者表情的列数


    static public SizeUtil getInstance() {
        if (util == null) {
            util = new SizeUtil();
        }
        return util;
    }

    public  int getItemSize() {
        return itemSize<=6?itemSize:6;
    }

    /**
     * Truncates size / 1.4, so 7.0 gives 5; getItemSize caps reads at 6.
     */
    public  void setItemSize(double size) {
        itemSize = (int) (size / Sizestandard);
    }
}
