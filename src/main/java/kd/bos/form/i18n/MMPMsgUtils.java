/*
 * Wraps an error message into a JSON string holding the message, its code and an optional help
 * link, unless the tenant property bos.hottips.on is FALSE. The link comes from updateUrl, which
 * caches one value per code and day in a shared concurrent map. On a cache miss it runs getUrl on
 * a ten-thread pool and waits at most one second. getUrl picks an endpoint by license mode type,
 * queries it through HttpUtils.get, and checkAndFormatResult pulls entityUrl out of the content
 * node.
 */
package kd.bos.form.i18n;

import com.fasterxml.jackson.databind.JsonNode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.threads.ThreadPools;

public class MMPMsgUtils {

	private static final Log logger = LogFactory.getLog(MMPMsgUtils.class);
	/**
	 * Keys look like msgCode__yyyy-MM-dd; an empty-string value records that no link was found and
	 * still stops further lookups that day.
	 */
	private static final Map<String, String> kDMsgInfoMap = new ConcurrentHashMap<>();
	private static final String DELIMITER = "__";
	private static final String SEPARATOR = "_";

	/**
	 * The nested holder class is initialized on first access, so the pool is only created when the
	 * first lookup runs.
	 */
	private static class MmpUrlThreadPool {
		private static final ExecutorService executorService;
		static {
			executorService = ThreadPools.newExecutorService("mmpUrlThreadPool",10);
		}
	}

	/**
	 * 获取mmp热提示信息
	 * @param msg 原始提示信息
	 * @param msgCode 报错信息编码
	 * @param systemType 系统类型
	 * @return String 热提示信息
	 */
	public static String getMessageInfo(String msg, String msgCode, String systemType) {
		// For example, systemType "A" with msgCode "100" becomes the code "A_100".
		return getMessageInfo(msg, systemType + SEPARATOR + msgCode);
	}

	/**
	 * 获取mmp热提示信息
	 * @param msg 原始提示信息
	 * @param msgCode 报错信息编码
	 * @return String 热提示信息
	 */
	public static String getMessageInfo(String msg, String msgCode) {
		RequestContext rc = RequestContext.get();
		// With no request context, code or message, the message is returned unchanged, even if it
		// is null.
		if (rc == null||msgCode == null || msg == null) {
			return msg;
		}
		String tenantId = RequestContext.get().getTenantId();
		String tipsOn = SystemPropertyUtils.getProptyByTenant("bos.hottips.on", tenantId);
		if ("FALSE".equalsIgnoreCase(tipsOn)) {
			return msg;
		} else {
			String url = updateUrl(msgCode);

			Map<String, String> param = new HashMap<>();
			param.put("msgcode", msgCode);
			// A blank link, including the cached empty marker, is stored as null.
			param.put("href", StringUtils.isBlank(url) ? null : url);
			param.put("msg", msg);

			return SerializationUtils.toJsonString(param);
		}
	}

	/**
	 * 尝试更新url
	 */
	private static String updateUrl(String msgCode) {
		// 更新url为当前日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf.format(new Date());
		String key = msgCode + DELIMITER + today;

		if (!kDMsgInfoMap.containsKey(key)) {
			// 查不到当前日期才进行调用
            final Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);
            String yesterday = sdf.format(cal.getTime());
			String yesterdayKey = msgCode + DELIMITER + yesterday;
			try {

				Future<String> submit = MmpUrlThreadPool.executorService.submit(() -> getUrl(msgCode));
				// A timeout or task failure lands in the catch below and falls back to yesterday's
				// value.
				String url = submit.get(1000, TimeUnit.MILLISECONDS);

				if (url != null) {
					// 调用成功，使用新数据
					kDMsgInfoMap.put(key, url);
					// Only the previous day's entry is dropped, leaving about one entry per code.
					kDMsgInfoMap.remove(yesterdayKey);
					return url;
				}
			} catch (Exception e) {
				logger.error("MMPMsgUtils.updateUrl error", e);
			}
			// 调用失败或新数据为空继续使用上一天数据
			String s = kDMsgInfoMap.get(yesterdayKey);
			// Yesterday's link, or an empty string, is carried over to today's key, so later calls
			// today skip the remote lookup even after a failure.
			kDMsgInfoMap.put(key,s==null?"":s);
			kDMsgInfoMap.remove(yesterdayKey);
		}
		return kDMsgInfoMap.get(key);
	}

	private static String getUrl(String msgCode) {
		// http请求头
		Map<String, String> header = new HashMap<>();
		header.put("Content-type", "application/json;charset=UTF-8");
		// http请求地址
		int modeType = LicenseServiceHelper.getModeType();
		String url = null;
		// Mode types other than 4 and 3 all use the last endpoint.
		if (modeType == 4) {
			url = "https://knowledge.vendor.example/product/93/error-solutions";
		} else if (modeType == 3) {
			url = "https://knowledge.vendor.example/product/3/error-solutions";
		} else {
			url = "https://knowledge.vendor.example/product/9/error-solutions";
		}
		// http请求参数
		Map<String, Object> body = new HashMap<>();
		body.put("errcode", msgCode);

		String res = null;
		try {
			JsonNode jsonNode = HttpUtils.get(url, header, body);
			// Any failure is logged and yields null, which updateUrl treats as a failed lookup.
			res = checkAndFormatResult(jsonNode);
		} catch (Exception e) {
			logger.error("MMPMsgUtils.getSolutionUrl error", e);
		}
		return res;
	}

	private static String checkAndFormatResult(JsonNode resultObj) {
		if (resultObj == null || resultObj.get("content") == null) {
			return null;
		}
		// The get check only sees a top-level content field, while findValue returns the first
		// content found anywhere in the tree.
		JsonNode content = resultObj.findValue("content");
		if (content == null) {
			return null;
		}
		if (content.findValue("entityUrl") != null) {
			return content.findValue("entityUrl").asText();
		}
		// A content node without entityUrl yields "" rather than null, so updateUrl caches it as
		// today's value.
		return "";
	}
}
