/*
 * Carries one error's source, code, message and detail as mutable public fields.
 */
package com.zentero.qcoinpay.json.models;

import com.zentero.qcoinpay.main.BlankAct.ErrorSource;

public class ErrorModel {
    public ErrorSource errorSource;
    public String errorCode;
    public String errorMessage;// 出错具体描述
    public String errorDetail;
}
