/*
 * Declares the payment operations of this module, each taking one command object; all except
 * sendInform and close return a result object. Several operations come in families: a base method,
 * a method ending in Third with its own command and result types, and, for refresh and reverse, an
 * Auto method. The Javadoc ties the base methods to one set of channels and the Third methods to
 * another channel version, and says the Auto methods pick the channel themselves. callback returns
 * the reply text the paying party expects. downloadBillThird is the only method that declares the
 * checked ParseException, so its callers must handle it.
 */
package com.brivitra.pay;

import com.brivitra.datacenter.dto.OrderPayInfoDTO;
import com.brivitra.pay.command.CloseCommand;
import com.brivitra.pay.command.DownloadBillCommand;
import com.brivitra.pay.command.GetSdkAuthCommand;
import com.brivitra.pay.command.MicroPayCommand;
import com.brivitra.pay.command.MicroPayThirdCommand;
import com.brivitra.pay.command.PayCallbackCommand;
import com.brivitra.pay.command.PreOrderCommand;
import com.brivitra.pay.command.QrcodepayCommand;
import com.brivitra.pay.command.QrcodepayGetInformationCommand;
import com.brivitra.pay.command.RefreshCommand;
import com.brivitra.pay.command.RefreshThirdCommand;
import com.brivitra.pay.command.RefundCommand;
import com.brivitra.pay.command.RefundListThirdCommand;
import com.brivitra.pay.command.RefundRefreshCommand;
import com.brivitra.pay.command.RefundRefreshThirdCommand;
import com.brivitra.pay.command.RefundThirdCommand;
import com.brivitra.pay.command.ReverseCommand;
import com.brivitra.pay.command.ReverseThirdCommand;
import com.brivitra.pay.command.SendInformCommand;
import com.brivitra.pay.command.UnifiedPayCommand;
import com.brivitra.pay.dto.DownloadBillThirdDTO;
import com.brivitra.pay.dto.GetSdkAuthDTO;
import com.brivitra.pay.dto.MicropPayResultDTO;
import com.brivitra.pay.dto.MicropPayThirdDTO;
import com.brivitra.pay.dto.PreOrderDTO;
import com.brivitra.pay.dto.QrcodepayDTO;
import com.brivitra.pay.dto.QrcodepayGetInformationDTO;
import com.brivitra.pay.dto.RefreshThirdDTO;
import com.brivitra.pay.dto.RefundDTO;
import com.brivitra.pay.dto.RefundListThirdDTO;
import com.brivitra.pay.dto.RefundRefreshDTO;
import com.brivitra.pay.dto.RefundRefreshThirdDTO;
import com.brivitra.pay.dto.RefundThirdDTO;
import com.brivitra.pay.dto.ReverseThirdDTO;
import com.brivitra.pay.dto.UnifiedPayDTO;

import java.text.ParseException;

/**
 * refresh and refreshAuto take the same RefreshCommand and both return OrderPayInfoDTO, and
 * reverse and reverseAuto both take ReverseCommand and return Boolean. So the command does not
 * decide between fixed and automatic channel handling; the caller decides by which method it
 * calls.
 */
public interface PayService {
    //发送通知
    void sendInform(SendInformCommand command);
    
    /**
     * 获取二维码信息
     * @param command
     * @return
     */
    QrcodepayDTO qrcodepay(QrcodepayCommand command);


    /**
     * 聚合支付 获取渠道预支付信息
     * @param command
     * @return
     */
    UnifiedPayDTO unifiedPay(UnifiedPayCommand command);
    
    /**
     * 通过二维码获取支付信息
     * @param command
     * @return
     */
    QrcodepayGetInformationDTO selectInformation(QrcodepayGetInformationCommand command);

    
    /**
     * 第三方支付通知
     * @param command 第三方支付通知请求参数
     * @return 返回第三方支付对应返回字符串
     */
    String callback(PayCallbackCommand command);

    /**
     * 预支付
     * @param command
     * @return
     */
    PreOrderDTO preOrder(PreOrderCommand command);

    /**
     * 刷新支付状态(微信、支付宝、合利宝4.0)
     * @param command
     * @return
     */
    OrderPayInfoDTO refresh(RefreshCommand command);
    
    /**
     * 刷新支付状态(自动识别通道)
     * @param command
     * @return
     */
	OrderPayInfoDTO refreshAuto(RefreshCommand command);
	
	/**
	 * 刷新支付状态(合利宝1.0)
	 * @param command
	 * @return
	 */
	RefreshThirdDTO refreshThird(RefreshThirdCommand command);

    /**
     * 订单关闭
     * @param command
     */
    void close(CloseCommand command);

    /**
     * 刷卡支付(微信、支付宝、合利宝4.0)
     * @param command
     * @return
     */
    MicropPayResultDTO micropay(MicroPayCommand command);
    
    /**
     * 刷卡支付(合利宝1.0)
     * @param command
     * @return
     */
    MicropPayThirdDTO micropayThird(MicroPayThirdCommand command);

    /**
     * 订单退款(微信、支付宝、合利宝4.0)
     * @param command
     * @return
     */
    RefundDTO refund(RefundCommand command);
    
    /**
     * 订单退款(合利宝1.0)
     * @param command
     * @return
     */
    RefundThirdDTO refundThird(RefundThirdCommand command);
    
    /**
     * 退款刷新(合利宝1.0)
     * @param command
     * @return
     */
    RefundRefreshThirdDTO refundRefreshThird(RefundRefreshThirdCommand command);
    
    /**
     * 退款刷新(合利宝4.0、微信、支付宝)
     * @param command
     * @return
     */
    RefundRefreshDTO refundRefresh(RefundRefreshCommand command);

    /**
     * 撤销、取消订单(微信、支付宝、合利宝4.0)
     * @param command
     * @return
     */
    Boolean reverse(ReverseCommand command);
    
    /**
     * 撤销、取消订单(自动识别通道)
     * @param command
     * @return
     */
    Boolean reverseAuto(ReverseCommand command);
    
    /**
     * 撤销、取消订单(合利宝1.0)
     * @param command
     * @return
     */
    ReverseThirdDTO reverseThird(ReverseThirdCommand command);



    /**
     * 下载合利宝账单
     * @param command
     * @return
     * @throws ParseException
     */
    DownloadBillThirdDTO downloadBillThird(DownloadBillCommand command) throws ParseException;
    
    /**
     * 获取SDK授权信息
     * @param command
     * @return
     */
    GetSdkAuthDTO getSdkAuth(GetSdkAuthCommand command);


    /**
     * Has no Javadoc; like the other Third methods it takes and returns its own command and result
     * types, and no method without the Third suffix pairs with it here.
     */
    RefundListThirdDTO refundListThird(RefundListThirdCommand command);
}
