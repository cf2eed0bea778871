/*
 * Declares conversion of an amount into uppercase words for a language and a currency, either
 * singly or in batch, with each outcome carried as an AmountConvertResult.
 */
package kd.bos.i18n.api;

import java.util.List;
import java.util.Map;

import kd.bos.i18n.mservice.utils.AmountConvertResult;

/**
 * 金额转大写服务
 */
public interface IAmountConvertService {

    AmountConvertResult amountConvertUppercase(String langAbbrCode, String currencyNumber, String amount, String isTransCurrNum);

    List<AmountConvertResult> batchAmountConvertUppercase(List<Map<String, String>> amountList);
}
