/*
 * Validates a tax number against the format rules stored in cts_tax_number_format records, which
 * are looked up first by their own number and then by group number. A tax number passes when any
 * rule's regular expression matches it; for records numbered CN01, a mod-31 check-character test
 * must also pass. Otherwise the error message lists every record's display formats. The result is
 * a string map whose isSuccess flag is set only when validation passes, with errorMsg set on each
 * failing path, including any exception.
 */
package kd.bos.i18n.mservice.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.i18n.api.ITaxNumberService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

public class TaxNumberServiceImpl implements ITaxNumberService {

	private static final String CTS_TAX_NUMBER_FORMAT = "cts_tax_number_format";

	private static final String CN_TAX_NUMBER = "CN01";

	private static final String NUMBER = "number";

	private static final String GROUP = "group.number";

	private static final String ENTRY_ENTITY = "entryentity";

	private static final String REGULAR_EXPRESSION = "regularexpression";

	private static final String DISPLAY_FORMAT = "displayformat";

	/**
	 * The 17 weights are successive powers of 3 modulo 31 (3^4 = 81 → 19), one for each position
	 * before the check character.
	 */
	private static final List<Integer> weightFactor = Arrays.asList(1, 3, 9, 27, 19, 26, 16, 17, 20, 29, 25, 13, 8, 24, 10, 30, 28);

	/**
	 * Maps the 31 allowed characters to the values 0 to 30; the letters I, O, S, V and Z are
	 * absent, so they fail the check rule.
	 */
	private static final Map<Character, Integer> valueMap = new HashMap<>(31);

	static {
		valueMap.put('0', 0);
		valueMap.put('1', 1);
		valueMap.put('2', 2);
		valueMap.put('3', 3);
		valueMap.put('4', 4);
		valueMap.put('5', 5);
		valueMap.put('6', 6);
		valueMap.put('7', 7);
		valueMap.put('8', 8);
		valueMap.put('9', 9);
		valueMap.put('A', 10);
		valueMap.put('B', 11);
		valueMap.put('C', 12);
		valueMap.put('D', 13);
		valueMap.put('E', 14);
		valueMap.put('F', 15);
		valueMap.put('G', 16);
		valueMap.put('H', 17);
		valueMap.put('J', 18);
		valueMap.put('K', 19);
		valueMap.put('L', 20);
		valueMap.put('M', 21);
		valueMap.put('N', 22);
		valueMap.put('P', 23);
		valueMap.put('Q', 24);
		valueMap.put('R', 25);
		valueMap.put('T', 26);
		valueMap.put('U', 27);
		valueMap.put('W', 28);
		valueMap.put('X', 29);
		valueMap.put('Y', 30);
	}

	private static final String BOS_MSERVICE_I18N = "bos-mservice-i18n";

	@Override
	public Map<String, String> VerifyTaxNumber(String number, String taxNumber) {
		HashMap<String, String> result = new HashMap<>();
		// Starts as a failure so that each early return only needs to add an errorMsg or set
		// success.
		result.put("isSuccess", "false");
		try {
			if (StringUtils.isEmpty(number) || StringUtils.isEmpty(taxNumber)) {
				result.put("errorMsg", ResManager.loadKDString("编码和税号不能为空。", "TaxNumberServiceImpl_0",
						BOS_MSERVICE_I18N, new Object[0]));
				return result;
			}
			// An exact match on a record's own number is tried first; the group lookup runs only
			// when that returns nothing.
			QFilter qFilter = new QFilter(NUMBER, "=", number);
			DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(CTS_TAX_NUMBER_FORMAT,
					"number, group, entryentity.regularexpression, entryentity.displayformat", qFilter.toArray()
			);
			if (dynamicObjects.length == 0) {
				qFilter = new QFilter(GROUP, "=", number);
				dynamicObjects = BusinessDataServiceHelper.load(CTS_TAX_NUMBER_FORMAT, "number, group, entryentity.regularexpression, entryentity.displayformat", qFilter.toArray());
			}
			StringBuffer buffer = new StringBuffer();
			if (dynamicObjects.length > 0) {
				for (DynamicObject dynamicObject : dynamicObjects) {
					DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection(ENTRY_ENTITY);
					ArrayList<String> formatList = new ArrayList<>();
					// From here on, number holds the loaded record's code, so a record found
					// through its group is checked and reported under its own code.
					number = dynamicObject.getString(NUMBER);
					if (entryEntity.isEmpty()) {
						// 无维护规则,不进行校验
						result.put("isSuccess", "true");
						return result;
					} else {
						for (DynamicObject object : entryEntity) {
							String regex = object.getString(REGULAR_EXPRESSION);
							formatList.add(object.getString(DISPLAY_FORMAT));
							// Only CN01 adds the check-character test; every other code needs just
							// the regular expression.
							if (CN_TAX_NUMBER.equals(number)) {
								if (!taxNumber.matches(regex) || !isConformCheckCodeRule(taxNumber)) {
									continue;
								}
								result.put("isSuccess", "true");
								return result;
							} else {
								if (!taxNumber.matches(regex)) {
									continue;
								}
								result.put("isSuccess", "true");
								return result;
							}

						}
						// The formats of all records are joined by 或者, and 格式规则 closes the last.
						boolean lastRecord = dynamicObject == dynamicObjects[dynamicObjects.length - 1];
						for (int i = 0; i < formatList.size(); i++) {
							// Appends entries such as "CN01-01：" followed by the display format,
							// numbering each record's rules from 01.
							buffer.append(number).append("-0").append(i + 1).append('：').append(formatList.get(i));
							if (i != formatList.size() - 1 || !lastRecord) {
								buffer.append(ResManager.loadKDString("或者", "TaxNumberServiceImpl_3", BOS_MSERVICE_I18N
								, new Object[0]));
							}
							if (i == formatList.size() - 1 && lastRecord) {
								buffer.append(ResManager.loadKDString("格式规则", "TaxNumberServiceImpl_4", BOS_MSERVICE_I18N,
								new Object[0]));
							}

						}
					}
				}
				// The text accumulated across all records fills the %s placeholder.
				result.put("errorMsg", ResManager.loadKDString("号码格式不符合%s，请修改。", "TaxNumberServiceImpl_1",
						BOS_MSERVICE_I18N, new Object[]{buffer}));
				return result;
			} else {
				// 空直接返回true
				result.put("isSuccess", "true");
				return result;
			}
		} catch (Exception e) {
			// Any exception, including one from a malformed regular expression, becomes a generic
			// error and is never rethrown.
			result.put("errorMsg", ResManager.loadKDString("税号验证异常。", "TaxNumberServiceImpl_2",
					BOS_MSERVICE_I18N, new Object[0]));
			return result;
		}
	}

	private boolean isConformCheckCodeRule(String taxNumber) {
		char[] chars = taxNumber.toCharArray();
		int sum = 0;
		// Sums value times weight over every character except the last, so "91…" contributes 9×1 +
		// 1×3 = 12, and returns false as soon as a character has no mapped value.
		for (int i = 0; i < chars.length - 1; i++) {
			Integer value = valueMap.get(chars[i]);
			if (value == null) {
				return false;
			}
			int factor = weightFactor.get(i);
			sum += value * factor;
		}
		// a remainder of 0 maps to check code '0'
		return valueMap.get(chars[chars.length - 1]) == (31 - sum % 31) % 31;
	}
}
