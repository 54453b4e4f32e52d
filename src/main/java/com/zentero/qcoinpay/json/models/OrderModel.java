/*
 * Holds one payment order as plain strings that setField fills by wire key, mapping keys such as
 * "ts" or "support_bank" onto fields. Keys it does not know are ignored without error, and orderNo
 * and orderId have no key, so they are only set directly. Two paths also write the static
 * PayConfig.hasMobilePwd, so an order can change state that code outside this instance reads.
 */
package com.zentero.qcoinpay.json.models;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.zentero.qcoinpay.config.PayConfig;

/**
 * @ClassName: OrderModel
 * @Description: 订单号
 */
public class OrderModel {
    public static final String TAG = "OrderModel";
    public String logged;
    public String logName;
    public String orderNo;// 订单号
    public String orderId;// 用户订单号
    public String timestamp;// 时间戳
    public String productName;
    /**
     * Starts as "0" rather than null, so reading it before any "rec_amount" update gives a zero
     * string; balance is set up the same way.
     */
    public String recAmount = "0"; // Recharge amount
    public String merDisplayName;// 商户名称
    public String sign;// 验签串
    public String qcookie;
    public String tcookie;
    public String qid;
    public String userBindPhone;// 用户是否已经绑定手机
    public String balance = "0"; // 用户余额
    public String hasPayPwd;// 是否设置了支付密码
    public String hasMobilePwd;// 是否设置了手机支付密码
    public String questionKey;
    public String questionDesc;
    public String cardPayType;
    public String supportBank;// 支持银行
    public String setPwdType;// 设置密码类型
    public String needLogin;
    public String amount;// 订单金额
    public String discountFlag;
    public String prepaidFlag;
    public String payType;

    /**
     * Tests fieldName against each key in turn, so a null fieldName matches nothing, and a
     * repeated key simply overwrites the earlier value. For example, setField("ts", "123") stores
     * "123" in timestamp.
     */
    public void setField(String fieldName, String data) {
        if ("support_bank".equals(fieldName)) {
            supportBank = data;
        } else if ("needLogin".equals(fieldName)) {
            needLogin = data;
        } else if ("logged".equals(fieldName)) {
            logged = data;
        } else if ("logName".equals(fieldName)) {
            logName = data;
        } else if ("ts".equals(fieldName)) {
            timestamp = data;
        } else if ("product_name".equals(fieldName)) {
            productName = data;
        } else if ("rec_amount".equals(fieldName)) {
            recAmount = data;
        } else if ("mer_display_name".equals(fieldName)) {
            merDisplayName = data;
        } else if ("sign".equals(fieldName)) {
            sign = data;
        } else if ("card_pay_type".equals(fieldName)) {
            cardPayType = data;
        } else if ("balance".equals(fieldName)) {
            balance = data;
        } else if ("haspaypwd".equals(fieldName)) {
            hasPayPwd = data;
        } else if ("hasmobilepwd".equals(fieldName)) {
            hasMobilePwd = data;
            // Copies the raw value into the shared static as well, whereas setHasMobilePwd always
            // stores "Y" there.
            PayConfig.hasMobilePwd = data;
        } else if ("user_bindphone".equals(fieldName)) {
            userBindPhone = data;
        } else if ("question_key".equals(fieldName)) {
            questionKey = data;
        } else if ("question_desc".equals(fieldName)) {
            questionDesc = data;
        } else if ("qid".equals(fieldName)) {
            qid = data;
        } else if ("qcookie".equals(fieldName)) {
            qcookie = data;
        } else if ("tcookie".equals(fieldName)) {
            tcookie = data;
        } else if ("fsetpwdtype".equals(fieldName)) {
            setPwdType = data;
        } else if ("amount".equals(fieldName)) {
            amount = data;
        } else if ("discount_flag".equals(fieldName)) {
            discountFlag = data;
        } else if ("prepaid_flag".equals(fieldName)) {
            prepaidFlag = data;
        } else if ("pay_type".equals(fieldName)) {
            payType = data;
        }
    }

    public void updateSafeQuestion(String q_id, String q_desc) {
        Logger.log(TAG, "updateSafeQuestion q_id is : " + q_id + " q_desc is : "
                + q_desc);
        this.questionKey = q_id;
        this.questionDesc = q_desc;
        // Saving a security question is treated as proof that a pay password exists, so hasPayPwd
        // is forced to "Y" whatever it held before.
        this.hasPayPwd = "Y";
    }

    public void setHasMobilePwd(String data) {
        // The static flag becomes "Y" whatever data is, while the instance field takes data
        // exactly as given.
        PayConfig.hasMobilePwd = "Y";
        this.hasMobilePwd = data;
    }
}
