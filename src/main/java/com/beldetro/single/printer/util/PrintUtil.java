/*
 * Builds and prints two courier waybill labels for one order on a JPL-capable printer, and
 * supplies fee-formatting helpers. One shared PrintUtil instance keeps the application Context and
 * a default printer, which printText swaps for the application's printer whenever one is set.
 * printText enters JPL mode, lays out a 576-wide main label and then a customer copy by advancing
 * a single y cursor row by row, and ends and prints each page with a line feed between them. When
 * every checked step succeeds, it leaves JPL mode last. Fee totals on both labels come from
 * countTotal, which formats through formartPrice to two decimals.
 */
package com.beldetro.single.printer.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.beldetro.single.R;
import com.beldetro.single.base.BaseApplication;
import com.beldetro.single.net.entity.OrderInfo;
import com.beldetro.single.printer.JQPrinter;
import com.beldetro.single.printer.Printer_define;
import com.beldetro.single.printer.jpl.Barcode;
import com.beldetro.single.printer.jpl.Image;
import com.beldetro.single.printer.jpl.JPL;
import com.beldetro.single.printer.jpl.Page;
import com.beldetro.single.printer.jpl.Text;
import com.beldetro.single.util.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Formatter;

/**
 * 打印工具类
 */
public class PrintUtil {
    /**
     * Application Context used for the toast, the logo drawable and the shared-preference lookup
     * in printText.
     */
    private Context context;
    /**
     * Default printer built for the JLP351 model. printText replaces it with the application's
     * printer whenever that one is non-null, and the replacement stays in place for later calls.
     */
    private JQPrinter Printer=new JQPrinter(Printer_define.PRINTER_MODEL.JLP351);
    /**
     * Lazily created single instance that getInstance returns.
     */
    private static PrintUtil instance=null;
    private PrintUtil(Context context){
        // Keeping the application Context rather than the caller's lets this process-wide instance
        // outlive the Activity that created it.
        this.context=context.getApplicationContext();
    }

    /**
     * The first call fixes the application Context of the Context it passes for the life of the
     * process. Later calls return the same instance and ignore the Context they pass.
     */
    public static PrintUtil getInstance(Context context){
        if (instance==null){
            instance= new PrintUtil(context);
        }
        return instance;
    }
    /**
     * 打印作业
     */
    public  boolean printText(OrderInfo mOrder) {
        //使用应用中的打印机实例
        BaseApplication mApp=BaseApplication.getIntance();
        // Each printText call checks the application's printer again, so a printer set there after
        // this instance was built is still used. The method returns false at the first checked
        // draw, line or feed call that fails. Calls whose result is not tested do not stop the
        // label.
        if (mApp.getPrinter()!=null){
            Printer=mApp.getPrinter();
        }
        // flag is set to true and stays true until the last step, so each if (flag) block below
        // runs. Only the JPL exit at the end assigns it a real result.
        boolean flag=true;
        // i is the running y coordinate in printer dots. Each row draws at i and then adds its
        // height. Saved copies of i mark where separators start, so vertical lines can be drawn
        // once the rows below them are known.
        int i = 0;
        JPL jpl = Printer.jpl;
        //进入JPL模式
        jpl.intoGPL(1000);
        //根据打印机是否支持JPL打印来决定是否继续执行下面代码
        boolean jplsupport = Printer.getJPLsupport();
        // Without JPL support the method shows a short toast and returns false before any page is
        // started.
        if (jplsupport == false){
            Toast.makeText(context, "不支持JPL，请设置正确的打印机型号！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // Date pattern for the send date on both labels. format is later given the current
            // time in milliseconds, which DateFormat accepts as a Number.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
            /*********************************************开始制作标签档***********************************/
            // 标签起始
            flag = true;
            if (flag) {  //------------------初始化标签
                // Main label page is 576 dots wide and 766 high, unrotated. With the text-only
                // branches below, the last separator lands at y 718, inside the 766 limit, so any
                // rows added here must keep the total under the page height.
                if (!jpl.page.start(0, 0, 576, 766, Page.PAGE_ROTATE.x0)) {
                    return false;
                }
            }
            flag = true;
            i = 0;
            if (flag) {//---------------商标LOGO
                // The logo result is not checked, so a failed image draw still lets the label
                // continue.
                jpl.image.drawOut(175, 0, context.getResources(), R.drawable.shenzhenhangkong, Image.IMAGE_ROTATE.x0);
            }
            //---------官网信息  电话信息
            i += 48;
            if (flag) {
                if (!jpl.text.drawOut(0, i, "400-000-0000", 24, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {
                    return false;
                }
            }
            i += 32;
            if (flag) {
                if (!jpl.text.drawOut(0, i, "www.courier.example", 24, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {
                    return false;
                }
            }
            // 绘制分隔线
            i = 100;
            i = i + 2 + 30;
            if (flag) {
                if (!jpl.graphic.line(0, i, 575, i, 3)) {
                    return false;
                }
            }
            //------------条码 条码编号
            String bar_str = "" + mOrder.getId();
            // The fallback number is used only when the concatenation gives an empty string. The
            // same bar_str is printed again as the waybill number on the customer copy.
            if (TextUtils.isEmpty(bar_str)) {
                bar_str = "025 001 000 001";
            }
            // The barcode starts at y 140, is 80 high and is centered across x 0 to 575. Adding 81
            // puts the readable number just under it, at 221.
            i += 8;
            if (flag) {//----CODE128条码
                if (!jpl.barcode.code128(Printer_define.ALIGN.CENTER, 0, 575, i, 80, Barcode.BAR_UNIT.x2, Barcode.BAR_ROTATE.ANGLE_0, bar_str)) {
                    return false;
                }
            }
            i += 81;
            if (flag) {//------条码内容（单号）
                jpl.text.drawOut(Printer_define.ALIGN.CENTER, 0, 575, i, bar_str, 24, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
            }
            // 绘制分隔线
            i += 25;
            // border_y records the separator under the barcode number (246 here). The left and
            // right frame lines are drawn from this point down once the last row is placed.
            int border_y = i;           // 边框竖线起点
            if (flag) {
                if (!jpl.graphic.line(0, i, 575, i, 3)) {
                    return false;
                }
            }

            //-------------------------寄件方信息
            i += 4;
            if (flag) {
                if (!jpl.text.drawOut(3, i, "寄件方信息:", 24, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {
                    return false;
                }
            }
            // Because textarea_enable is false, each block below uses fixed rows of single-line
            // text, and the wrapped text-area branches with their fixed text are not drawn.
            boolean textarea_enable = false;
            i += 28;
            if (textarea_enable) {//-------------------寄件方地址 {发件方地址}
                jpl.textarea.setArea(3, i, 576, 58);
                jpl.textarea.setSpace(0, 4);
                jpl.textarea.setFont(Printer_define.FONT_ID.ASCII_8x16, Printer_define.FONT_ID.GBK_16x16);
                jpl.textarea.drawOut("示例电子科技有限公司\r示例市示例区示例路1号\n示例联系人 130-0000-0000");
                // This branch sets i to an absolute 336 instead of adding to it.
                i = 58 + 278;
            } else {
                if (flag) {
                    if (!jpl.text.drawOut(3, i, "寄件单位：" + mOrder.getCompnayId(), 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {
                        return false;
                    }
                }

                // Sender rows are 20 dots apart for 16-high text: company at 278, address at 298,
                // contact at 318, and the next separator at 338.
                i += 20;
                if (flag) {
                    // The sender address result is not checked.
                    jpl.text.drawOut(3, i, mOrder.getFromAddress(), 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
                }

                i += 20;
                if (flag) {
                    if (!jpl.text.drawOut(3, i, mOrder.getFromName() + "  " + mOrder.getFromTel(), 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {

                        return false;
                    }
                }

                i += 20;
            }
            // 绘制分隔线
            if (flag) {
                if (!jpl.graphic.line(0, i, 575, i, 3)) {
                    return false;
                }
            }

            //------------------收件方信息 {收件方信息}
            i += 4;
            if (flag) {
                if (!jpl.text.drawOut(3, i, "收件方信息:", 24, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {

                    return false;
                }
            }
            i += 26;
            if (textarea_enable) {//---------------------收件方地址
                jpl.textarea.setArea(3, i, 576, 112);
                jpl.textarea.setSpace(0, 4);
                jpl.textarea.setFont(Printer_define.FONT_ID.ASCII_12x24, Printer_define.FONT_ID.GBK_24x24);
                jpl.textarea.drawOut("Example Electronics Technology Ltd.\r\n示例市示例区示例路1号\n示例联系人  130-0000-0000");
                i += 112;
            } else {
                if (flag) {
                    // This drawOut overload is called without a font size, unlike the sender rows.
                    // Recipient rows are 26 dots apart (368, 394, 420), and the next separator
                    // lands at 447.
                    if (!jpl.text.drawOut(3, i, "收件单位：" + mOrder.getCompnayId())) {

                        return false;
                    }
                }

                i += 26;
                if (flag) {
                    jpl.text.drawOut(3, i, mOrder.getToAddress());
                }

                i += 26;
                if (flag) {
                    jpl.text.drawOut(3, i, mOrder.getToName() + "  " + mOrder.getToTel());
                }

                i += 27;
            }

            // 绘制分隔线
            int goods_y = i;            // 物品信息上方分隔线
            if (flag) {
                if (!jpl.graphic.line(0, i, 575, i, 3)) {

                    return false;
                }
            }

            int g_x = 3;                // 项目左边x坐标
            int g_y = 3;
            // g_xval is 99, the x where a value follows its 16-high label in the left column.
            // g_x2, at 285, starts the right column.
            int g_xval = g_x + 96;           // 项目值左边x坐标
            //--------------------------------物品信息
            i += 4;
            if (flag) {        //物品信息
                if (!jpl.text.drawOut(g_x, i, "物品信息:", 24, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {

                    return false;
                }
            }
            int g_x2 = 285;                // 项目左边x坐标
            if (flag) {        //附加服务
                if (!jpl.text.drawOut(g_x2, i, "附加服务:", 24, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {

                    return false;
                }
            }

            i += 26;
            if (textarea_enable) {//-------------------物品信息 {备注信息}
                jpl.textarea.setArea(4, i, 273, 60);
                jpl.textarea.setSpace(0, 4);
                jpl.textarea.setFont(Printer_define.FONT_ID.ASCII_8x16, Printer_define.FONT_ID.GBK_16x16);
                jpl.textarea.drawOut(Printer_define.ALIGN.LEFT, "笔记本电脑一台,全新电脑桌子一只,阿迪达斯鞋子一双,未知东西三枚\r还有东西待定");

                jpl.textarea.setArea(g_x2, i, 576, 60);
                jpl.textarea.drawOut(Printer_define.ALIGN.CENTER, "保价一千二百三十四万五千六百元整");
                i += 60;
            } else {
                if (flag) {  //物品信息
                    if (!jpl.text.drawOut(g_x, i, mOrder.getGoodName(), 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {

                        return false;
                    }
                }
                if (flag) {  //附加服务
                    // Concatenating with "" turns the fee into text whatever its type; this result
                    // is not checked.
                    jpl.text.drawOut(g_x2, i, mOrder.getPayFee() + "", 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
                }
                // The goods section gets 48 dots though only one 16-high row is drawn, which puts
                // fee_y at 525.
                i += 48;
            }

            // 绘制分隔线
            int fee_y = i;              // 费用信息上方分隔线
            if (flag) {
                if (!jpl.graphic.line(0, i, 575, i, 3)) {

                    return false;
                }
            }

            //-------------------- 业务类型及费用  {费用信息}
            i += 5;
            if (flag) {    // 业务类型
                jpl.text.drawOut(g_x, i, "业务类型:", 16, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
            }
            // An isToPay value of 2 selects 闪电送 as the business type, and any other value prints
            // 标准快递. The customer copy applies the same test.
            if (mOrder.getIsToPay() == 2) {
                if (flag) {    // 业务类型
                    if (!jpl.text.drawOut(g_x + 96, i, "闪电送", 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {

                        return false;
                    }
                }
            } else {
                if (flag) {    // 业务类型
                    if (!jpl.text.drawOut(g_x + 96, i, "标准快递", 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {

                        return false;
                    }
                }
            }
            if (flag) {    // 保价费用
                if (!jpl.text.drawOut(g_x2, i, "保价费用:", 16, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {

                    return false;
                }
            }
            if (flag) {
                if (!jpl.text.drawOut(g_x2 + 145, i, mOrder.getFeeDetail().getInsuranceFee() + "", 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {

                    return false;
                }
            }
            i += 20;
            if (flag) {  //支付方式
                // g_x2 - g_x2 + g_x resolves to 3, and the value position g_x2 - g_x2 + g_xval
                // resolves to 99. Payment therefore sits in the left column while actual weight
                // shares the row on the right. The fee rows fall at 530, 550, 570, 590 and 610.
                if (!jpl.text.drawOut(g_x2 - g_x2 + g_x, i, "付款方式:", 16, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {

                    return false;
                }
            }

            if (flag) {
                jpl.text.drawOut(g_x2 - g_x2 + g_xval, i, "寄付", 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
            }

            if (flag) {    //重量
                if (!jpl.text.drawOut(g_x2, i, "实际重量:", 16, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {

                    return false;
                }
            }

            if (flag) {
                // Actual weight and calculated weight both print getWeight, so the two rows show
                // the same value.
                jpl.text.drawOut(g_x2 + 145, i, mOrder.getWeight() + "", 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
            }

            i += 20;
            if (flag) {//快递费
                if (!jpl.text.drawOut(g_x2, i, "快递费用:", 16, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {

                    return false;
                }
            }
            if (flag) {
                jpl.text.drawOut(g_x2 + 145, i, mOrder.getPayFee() + "", 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
            }
            i += 20;
            if (flag) {//计费重量
                if (!jpl.text.drawOut(g_x2, i, "计算重量:", 16, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {

                    return false;
                }
            }
            if (flag) {
                jpl.text.drawOut(g_x2 + 145, i, mOrder.getWeight() + "", 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
            }
            i += 20;
            if (flag) {//费用合计
                if (!jpl.text.drawOut(g_x2, i, "费用合计:", 16, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {

                    return false;
                }
            }
            if (flag) {

                // The total adds the order fee and the fee-detail pay fee. The customer copy below
                // adds the insurance fee instead, so the two totals can differ.
                jpl.text.drawOut(g_x2 + 145, i, countTotal(mOrder.getPayFee() + "", mOrder.getFeeDetail().getPayFee() + ""), 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
            }
            i += 20;
            // 绘制分隔线
            int sign_y = i;             // 签名信息上方分隔线
            if (flag) {
                if (!jpl.graphic.line(0, i, 575, i, 3)) {

                    return false;
                }
            }
            // g_y2 (150) is used as the x of the collector label and of the name printed under it.
            int g_y2 = 150;
            //------------签名信息 {签名信息}
            int g_x3 = 430;
            i += 4;
            if (flag) {   // 寄方签名信息
                if (!jpl.text.drawOut(g_x, i, "寄方签名:", 16, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {

                    return false;
                }

            }

            if (flag) {
                jpl.text.drawOut(g_y2, i, "收件员:", 16, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
            }

            if (flag) {
                jpl.text.drawOut(g_x2, i, "收方签名:", 16, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
            }

            if (flag) {
                jpl.text.drawOut(g_x3, i, "派件员:", 16, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
            }
            i += 30;


            if (flag) {
                // The collector name is the value stored under the preference key "id", defaulting
                // to an empty string. toString is called on whatever getParam returns.
                String username = SharedPreferencesUtils.getParam(context, "id", "").toString();
                if (!jpl.text.drawOut(g_y2, i, username, 24, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {

                    return false;
                }
            }
            i += 30;

            // 绘制分隔线
            if (flag) {
                if (!jpl.graphic.line(0, i, 575, i, 3)) {

                    return false;
                }
            }

            //竖线
            if (flag) {
                // Both dividers stop at the separator at 694, so they can only be drawn after that
                // y is known.
                jpl.graphic.line(425, fee_y, 425, i, 2);
            }
            //竖线
            if (flag) {
                jpl.graphic.line(145, sign_y, 145, i, 2);
            }

            i += 4;
            if (flag) {   // 签名日期
                if (!jpl.text.drawOut(3, i, "寄件日期:", 16, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {

                    return false;
                }
            }

            if (flag) {    // 日期
                jpl.text.drawOut(3 + 80, i, formatter.format(System.currentTimeMillis()), 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
            }

            if (flag) {    // 签收日期
                jpl.text.drawOut(g_x2, i, "收件日期:", 16, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
            }
            i += 20;
            // 绘制分隔线
            if (flag) {
                if (!jpl.graphic.line(0, i, 575, i, 3)) {

                    return false;
                }
            }
            //竖线
            if (flag) {
                // Drawn here so it spans from goods_y at 447 to the final separator at 718.
                jpl.graphic.line(280, goods_y, 280, i, 2);
            }

            // 绘制边框
            if (flag) {
                // Only the left frame line's result can stop the method; the right frame line at x
                // 575 is not checked.
                if (!jpl.graphic.line(0, border_y, 0, i, 3)) {

                    return false;
                }
            }
            if (flag) {
                jpl.graphic.line(575, border_y, 575, i, 3);
            }
            /********************************************标签制作结束*************************************/
            flag = true;
            if (flag) {// 标签结束，并开始打印
                jpl.page.end();
                jpl.page.print();
            }
            // 走纸一行
            if (Printer.esc.feedLines(1) == false) {
                return false;
            }

            /*********************************************开始制作客户联标签档***********************************/
            flag = true;
            // 标签起始
            if (flag) {  //------------------初始化标签
                // The customer copy page is 576 by 500, and its last separator lands at 419.
                if (!jpl.page.start(0, 0, 576, 500, Page.PAGE_ROTATE.x0)) {

                    return false;
                }
            }

            // The cursor restarts at 2 for the new page. The header row places phone, website and
            // 客户联 at x 3, 211 and 435, in 32-high text.
            i = 2;

            if (flag) {//------------快递电话
                // The website and copy-title text are drawn only when the phone text succeeds,
                // inside the else, and their own results are not checked.
                if (!jpl.text.drawOut(g_x, i, "400-000-0000", 32, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {

                    return false;
                }
                else {
                    if (flag) {//-------------官网信息
                        jpl.text.drawOut(g_x + 208, i, "www.courier.example", 32, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
                    }

                    if (flag) {//-------------客户联联
                        jpl.text.drawOut(g_x + 432, i, "客户联", 32, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
                    }
                }
            }

            i += 36;
            // border_y is reused for this page, so the frame lines start at the header separator
            // at 38.
            border_y = i;
            if (flag) {
                if (!jpl.graphic.line(0, i, 575, i, 3)) {
                    return false;
                }
            }

            if (flag) { //-------运单编号
                i += 4;
                jpl.text.drawOut(g_x, i, "运单号码:", 24, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
                if (flag) {
                    // The waybill number is drawn at x 123 (g_y2 - 27), just after its 24-high
                    // label at y 42.
                    jpl.text.drawOut(g_y2 - 27, i, bar_str, 24, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
                }
            }
            i += 28;// 绘制分隔线
            if (flag) {
                // Unlike most separators, this line's result is not checked.
                jpl.graphic.line(0, i, 575, i, 3);
            }

            //-----------------------寄件方
            i += 4;
            if (flag) {
                if (!jpl.text.drawOut(g_x, i, "寄件方信息:", 16, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {
                    return false;
                }
            }
            // Sender block on this copy: header at 74, company at 94, address at 114, contact at
            // 134, and separator at 154. The company row prints getCompnayId alone, without the
            // label used on the main label.
            i += 20;

            if (flag) {
                if (!jpl.text.drawOut(g_x, i, "" + mOrder.getCompnayId(), 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {
                    return false;
                }
            }
            i += 20;
            //----------------------------------寄件方地址
            if (flag) {
                jpl.text.drawOut(g_x, i, mOrder.getFromAddress(), 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
            }

            //------------------------------寄件方联系人  联系电话
            i += 20;
            if (flag) {
                if (!jpl.text.drawOut(g_x, i, mOrder.getFromName() + "  " + mOrder.getFromTel(), 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {
                    return false;
                }
            }
            // 绘制分隔线
            i += 20;
            if (flag) {
                if (!jpl.graphic.line(0, i, 575, i, 3)) {
                    return false;
                }
            }

            //-----------------------收件方
            i += 4;
            if (flag) {
                jpl.text.drawOut(g_x, i, "收件方信息:", 16, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
            }
            i += 20;

            if (flag) {
                jpl.text.drawOut(g_x, i, "" + mOrder.getCompnayId(), 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
            }
            i += 20;
            //----------------------------------收件方地址
            if (flag) {
                jpl.text.drawOut(g_x, i, mOrder.getToAddress(), 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
            }

            //------------------------------收件方联系人  联系电话
            i += 20;
            if (flag) {
                jpl.text.drawOut(g_x, i, mOrder.getToName() + "  " + mOrder.getToTel(), 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
            }
            // 绘制分隔线
            i += 22;
            // goods_y is reused as the top (240) of the x 376 divider between the order details
            // and the QR code column.
            goods_y = i;
            if (flag) {
                if (!jpl.graphic.line(0, i, 575, i, 3)) {
                    return false;
                }
            }

            //----------------------------------物品信息
            g_y = 3;
            g_xval = g_y + 96;
            i += 4;
            if (flag) {
                jpl.text.drawOut(g_y, i, "物品信息:", 16, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
            }
            if (flag) {
                jpl.text.drawOut(g_xval, i, mOrder.getGoodName(), 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
            }
            if (flag) {      // 下载APP的二维码
                jpl.text.drawOut(379, i, "请扫描二维码下载APP", 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
                // The QR code starts 25 dots below the download caption at x 387, right of the x
                // 376 divider. A failed QR draw returns false, while the caption result is not
                // checked.
                if (!jpl.barcode.QRCode(387, i + 25, 0, Barcode.QRCODE_ECC.LEVEL_M, Barcode.BAR_UNIT.x4, JPL.ROTATE.x0, "http://www.courier.example/")) {
                    return false;
                }
            }


            // The extra-service row at 284 prints 保价, then the insurance fee, then 元.
            i += 40;
            if (flag) {//-----------附加服务
                jpl.text.drawOut(g_y, i, "附加服务:", 16, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
            }
            if (flag) {//----------------保费
                jpl.text.drawOut(g_xval, i, "保价" + mOrder.getFeeDetail().getInsuranceFee() + "元", 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
            }

            i += 48;
            if (flag) {
                // This separator runs only from x 0 to 376, so it stops at the divider and leaves
                // the QR area open. The remaining rows sit in its else branch, which runs only
                // when this line call succeeds.
                if (!jpl.graphic.line(0, i, 376, i, 3)) {
                    return false;
                }
                else {
                    i += 5;
                    jpl.text.drawOut(g_y, i, "业务类型:", 16, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
                    // From here, business type is at 337, payment at 357, total at 377, send date
                    // at 397, and the final separator at 419.
                    if (mOrder.getIsToPay() == 2) {
                        jpl.text.drawOut(g_xval, i, "闪电送", 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
                    } else {
                        jpl.text.drawOut(g_xval, i, "标准快递", 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
                    }

                    i += 20;
                    if (flag) {  //支付方式
                        jpl.text.drawOut(g_y, i, "付款方式:", 16, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
                    }
                    if (flag) {
                        jpl.text.drawOut(g_xval, i, "寄付", 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
                    }

                    i += 20;
                    if (flag) {//费用合计
                        if (!jpl.text.drawOut(g_y, i, "费用合计:", 16, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0)) {
                            return false;
                        }
                    }
                    if (flag) {
                        // This total uses the insurance fee, not the pay fee from the fee details
                        // that the first label uses.
                        jpl.text.drawOut(g_xval, i, countTotal(mOrder.getPayFee() + "", mOrder.getFeeDetail().getInsuranceFee() + ""), 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
                    }

                    i += 20;
                    if (flag) {   // 寄件日期
                        jpl.text.drawOut(g_y, i, "寄件日期:", 16, true, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
                    }
                    if (flag) {   // 日期
                        jpl.text.drawOut(g_xval, i, formatter.format(System.currentTimeMillis()), 16, false, false, false, false, Text.TEXT_ENLARGE.x1, Text.TEXT_ENLARGE.x1, JPL.ROTATE.x0);
                    }

                    i += 22;
                    // 绘制分隔线
                    if (flag) {
                        if (!jpl.graphic.line(0, i, 575, i, 3)) {

                            return false;
                        }
                    }

                    //竖线
                    if (flag) {
                        // The x 376 divider runs from 240 to 419. It is drawn after the last
                        // separator so it covers every row of the details block.
                        jpl.graphic.line(376, goods_y, 376, i, 2);
                    }

                    // 绘制边框
                    if (flag) {
                        // Frame lines on this copy are 2 wide, compared with 3 on the main label,
                        // and neither result is checked.
                        jpl.graphic.line(0, border_y, 0, i, 2);
                    }
                    if (flag) {
                        jpl.graphic.line(575, border_y, 575, i, 2);
                    }

                    /********************************************标签制作结束*************************************/

                    if (flag) {// 标签结束，并开始打印
                        // Like the first label, this page is ended before it is printed. JPL mode
                        // is exited only after that; ESC commands sent afterwards print in
                        // ordinary mode.
                        jpl.page.end();
                        jpl.page.print();
                    }
                    // 退出JPL，只有进行了此步操作之后才能进行esc等其它模式下的打印
                    flag = Printer.jpl.exitGPL(1000);
                    if (flag == false) {
                        return false;
                    }
                }
            }
        }
        // Reached only when every checked step in the else branch succeeded and JPL mode has been
        // exited.
        return true;

    }

    /**
     * 物品费用和保价费用相加
     */
    public static String countTotal(String goodFee,String insuranceFee){

        // Empty or null fee strings count as 0 through TextUtils.isEmpty. Any other non-numeric
        // text makes Double.valueOf throw NumberFormatException. For example, "12.5" and "3" sum
        // to 15.5, which is returned as "15.50".
        goodFee = TextUtils.isEmpty(goodFee)?"0":goodFee;
        insuranceFee  = TextUtils.isEmpty(insuranceFee)?"0":insuranceFee;
        double total = Double.valueOf(goodFee)+Double.valueOf(insuranceFee);

        return formartPrice(total);

    }
    /**
     * 费用合计，减去利润
     */
    public static String countTotalprofit(String goodFee,String insuranceFee,Float profit){

        goodFee = TextUtils.isEmpty(goodFee)?"0":goodFee;
        insuranceFee  = TextUtils.isEmpty(insuranceFee)?"0":insuranceFee;
        // Empty strings are handled as in countTotal, and then profit is subtracted. A null profit
        // throws NullPointerException when unboxed. For example, "10", "2" and 1.5f give 10.5,
        // returned as "10.50".
        double total = Double.valueOf(goodFee)+Double.valueOf(insuranceFee)-profit;

        return formartPrice(total);

    }
    /**
     * 保留两位小数
     */
    public static String formartPrice(double price){
        // A Formatter built without arguments writes to a new StringBuilder in the default locale,
        // so the decimal separator follows the device locale. %.2f keeps two places, so 7.5
        // becomes "7.50".
        Formatter fmt  = new Formatter();

        fmt.format("%.2f", price);

        return fmt.toString();
    }

    /**
     * Scales the price to 80 percent, then formats it to two decimals the same way as
     * formartPrice. For example, 25.0 becomes 20.0 and is returned as "20.00".
     */
    public static String formartMultiply80Percentage(double price) {
        price = price * 80 / 100;
        Formatter fmt  = new Formatter();

        fmt.format("%.2f", price);

        return fmt.toString();
    }

}
