/*
 * Converts amounts into uppercase written form by handing each request to MoneyConvertUtils,
 * either one at a time or for a list of parameter maps.
 */
package kd.bos.i18n.mservice.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.i18n.api.IAmountConvertService;
import kd.bos.i18n.mservice.utils.AmountConvertResult;
import kd.bos.i18n.mservice.utils.MoneyConvertUtils;

/**
 * 金额转大写
 */
public class AmountConvertServiceImpl implements IAmountConvertService {

	@Override
	public AmountConvertResult amountConvertUppercase(String langAbbrCode, String currencyNumber, String amount, String isTransCurrNum) {

		return MoneyConvertUtils.moneyConvertUppercase(langAbbrCode, currencyNumber, amount, isTransCurrNum);
	}

	/**
	 * Each map supplies the four arguments under the keys langAbbrCode, currencyNumber, amount and
	 * isTransCurrNum; a missing key passes null, and results keep the input order.
	 */
	@Override
	public List<AmountConvertResult> batchAmountConvertUppercase(List<Map<String, String>> amountList) {
		List<AmountConvertResult> resultList = new ArrayList<>(10);
		for (Map<String, String> amountMap : amountList) {

			String langAbbrCode = amountMap.get("langAbbrCode");
			String currencyNumber = amountMap.get("currencyNumber");
			String amount = amountMap.get("amount");
			String isTransCurrNum = amountMap.get("isTransCurrNum");

			resultList.add(MoneyConvertUtils.moneyConvertUppercase(langAbbrCode, currencyNumber, amount, isTransCurrNum));
		}
		return resultList;
	}
}
