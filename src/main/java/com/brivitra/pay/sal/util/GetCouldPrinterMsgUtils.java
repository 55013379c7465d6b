package com.brivitra.pay.sal.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetCouldPrinterMsgUtils {
    		
    private static final Logger log = LoggerFactory.getLogger(GetCouldPrinterMsgUtils.class);
    /**
     *   <gpImage Imagepath="路径"/>  打印机支持的格式：*.bmp, *.jpg, *.jpeg, *.png，路径
     *   <gpWord Align="0" Bold="0" Wsize="1" Hsize="" Underline="0">文本</gpWord> align: 0为左对齐，1为居中，2为右对齐   bold:0非粗体 1粗体  reverse:是否反白，反白打印，字底色会为黑色
     *   <gpCut/>  切纸命令
     *   <gpImage Imagepath="f:\temp\410620080104131515.jpg"/><gpWord Align="0" Bold="0" Wsize="0" Hsize="1" Underline="1">您有一张中奖小票</gpWord><gpCut/>小结结尾字符
     为了弥补厂商代码中分行符方面的不足，在马上打印模式中特别添加了一对标记，那就是<Enter></Enter>，该标记可以等同与其中的分行符\r，用<&#92;Enter>表示&#92;r,<\Enter>表示&#92;n,<\&#92;&#92;Enter>表示&#92;r&#92;n
     */
    public static String getMsg(String text){
       // All six attributes are sent as "0". For getMsg("x") the result is <gpWord Align=0 Bold=0
       // Wsize=0 Hsize=0 Reverse=0 Underline=0>x</gpWord>.
       return  getMsg("0","0","0","0","0","0",text);
    }
    /**
     *   <gpImage Imagepath="路径"/>  打印机支持的格式：*.bmp, *.jpg, *.jpeg, *.png，路径
     *   <gpWord Align="0" Bold="0" Wsize="1" Hsize="" Underline="0">文本</gpWord> align: 0为左对齐，1为居中，2为右对齐   bold:0非粗体 1粗体  reverse:是否反白，反白打印，字底色会为黑色
     *   <gpCut/>  切纸命令
     *   <gpImage Imagepath="f:\temp\410620080104131515.jpg"/><gpWord Align="0" Bold="0" Wsize="0" Hsize="1" Underline="1">您有一张中奖小票</gpWord><gpCut/>小结结尾字符
     为了弥补厂商代码中分行符方面的不足，在马上打印模式中特别添加了一对标记，那就是<Enter></Enter>，该标记可以等同与其中的分行符\r，用<&#92;Enter>表示&#92;r,<\Enter>表示&#92;n,<\&#92;&#92;Enter>表示&#92;r&#92;n
     */
    public static String getMsg(String align,String bold,String wSize,String hSize,String reverse,String underline,String text){
        // Attribute values and text are inserted verbatim, so any tag inside text, such as
        // <gpCut/>, reaches the printer as markup.
        return  "<gpWord Align="+align+" Bold="+bold+" Wsize="+wSize+" Hsize="+hSize+" Reverse="+reverse+" Underline="+underline+">"+text+"</gpWord>";
    }
}
