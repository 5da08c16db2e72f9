package com.pelmevo.yiqidu.WebInterface;

import android.content.Context;

import com.google.gson.Gson;
import com.pelmevo.yiqidu.WebInterfaceEntity.BookScore;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.AppVersionResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BookCommentList;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BookCommentResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BookErrorCorrectionResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BookRecommendResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BookResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksCommentResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksErrorCorrectionResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.CategoryListResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.DynamicResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.MessageResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.MyParticipateResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrderFormBuyResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrderFormResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrdersFormBookInfo;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrdersFormResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.RegisUser;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.ShoppingCartResult;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 阅读接口。每个方法把参数作为 JSON 对象 POST 到 ReadingConnectionParamsUtil 中对应的地址
 * (键名即参数名)，并把 JSON 回复解析为结果类；没有回复或解析失败时返回 null。
 */
public class ReadingInterface {
	private Context context;
	private HttpUtil httpUtil = new HttpUtil();
	private Gson gson = new Gson();

	public ReadingInterface(Context context) {
		this.context = context;
	}

	/** Reply of the actions that answer {status, error, results} with a plain text result. */
	public static class ReturnValue {
		String status;
		String error;
		String results;

		public String getStatus() {
			return status;
		}

		public String getError() {
			return error;
		}

		public String getResults() {
			return results;
		}
	}

	/**
	 * keyValues: name, value, name, value... sent as one JSON object.
	 */
	private <T> T post(String url, Class<T> resultClass, Object... keyValues) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put((String) keyValues[i], keyValues[i + 1]);
		}
		Map<String, String> headers = new HashMap<String, String>();
		if (context != null) {
			headers.put("package", context.getPackageName());
		}
		try {
			// gson gives null for a null or empty reply
			return gson.fromJson(httpUtil.SendRequest(headers, url, gson.toJson(params)), resultClass);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 注册阅读用户，结果中带回后续调用使用的 token */
	public RegisUser regisUser(String userid, String username, String nickname, String level,
			String account, String photo) {
		return post(ReadingConnectionParamsUtil.REGIS_USER, RegisUser.class, "userid", userid,
				"username", username, "nickname", nickname, "level", level, "account", account,
				"photo", photo);
	}

	public BooksResult getBooksList(String userid, String order, String sort, String key,
			int pageNo, int pageSize, String token) {
		return post(ReadingConnectionParamsUtil.GET_BOOKSLIST, BooksResult.class, "userid", userid,
				"order", order, "sort", sort, "key", key, "pageNo", pageNo, "pageSize", pageSize,
				"token", token);
	}

	public BookResult getBookInfo(String userid, String bid, String token) {
		return post(ReadingConnectionParamsUtil.GET_BOOKINFO, BookResult.class, "userid", userid,
				"bid", bid, "token", token);
	}

	/** results: path of the e-book file under the file host */
	public ReturnValue getBookUploadPath(String userid, String bid, String token) {
		return post(ReadingConnectionParamsUtil.GET_BOOKUPLOADPATH, ReturnValue.class, "userid",
				userid, "bid", bid, "token", token);
	}

	public BooksCommentResult getBookComment(String userid, String bid, String key, int pageNo,
			int pageSize, String token) {
		return post(ReadingConnectionParamsUtil.GET_BOOKCOMMENT, BooksCommentResult.class,
				"userid", userid, "bid", bid, "key", key, "pageNo", pageNo, "pageSize", pageSize,
				"token", token);
	}

	public BookCommentList getBookCommentList(String userid, String key, int pageNo,
			int pageSize, String token) {
		return post(ReadingConnectionParamsUtil.GET_BOOKCOMMENTLIST, BookCommentList.class,
				"userid", userid, "key", key, "pageNo", pageNo, "pageSize", pageSize, "token", token);
	}

	/** results: the comment text */
	public ReturnValue getBookCommentInfo(String userid, String commid, String token) {
		return post(ReadingConnectionParamsUtil.GET_BOOKCOMMENTINFO, ReturnValue.class, "userid",
				userid, "commid", commid, "token", token);
	}

	public BookCommentResult reportCommentBook(String userid, String bid, String token,
			String content, String chapter, String page, String comm_type) {
		return post(ReadingConnectionParamsUtil.REPORT_COMMENTBOOK, BookCommentResult.class,
				"userid", userid, "bid", bid, "token", token, "content", content, "chapter",
				chapter, "page", page, "comm_type", comm_type);
	}

	public ReturnValue delBookCommentByID(String userid, String commid, String token) {
		return post(ReadingConnectionParamsUtil.DEL_BOOKCOMMENTBYID, ReturnValue.class, "userid",
				userid, "commid", commid, "token", token);
	}

	public BooksErrorCorrectionResult getBookErrorCorrection(String userid, String bid,
			int pageNo, int pageSize, String token) {
		return post(ReadingConnectionParamsUtil.GET_BOOKERRORCORRECTION,
				BooksErrorCorrectionResult.class, "userid", userid, "bid", bid, "pageNo", pageNo,
				"pageSize", pageSize, "token", token);
	}

	/** results: the correction text */
	public ReturnValue getBookErrorCorrectionInfo(String userid, String ecid, String token) {
		return post(ReadingConnectionParamsUtil.GET_BOOKERRORCORRECTIONINFO, ReturnValue.class,
				"userid", userid, "ecid", ecid, "token", token);
	}

	public BookErrorCorrectionResult reportErrCorrectionBook(String userid, String bid,
			String token, String content, String page) {
		return post(ReadingConnectionParamsUtil.REPORT_ERRCORRECTIONBOOK,
				BookErrorCorrectionResult.class, "userid", userid, "bid", bid, "token", token,
				"content", content, "page", page);
	}

	public ReturnValue delBookErrCorrectionByID(String userid, String ecid, String token) {
		return post(ReadingConnectionParamsUtil.DEL_BOOKERRCORRECTIONBYID, ReturnValue.class,
				"userid", userid, "ecid", ecid, "token", token);
	}

	public BookRecommendResult getRecommendBooks(String userid, int pageNo, int pageSize,
			String token) {
		return post(ReadingConnectionParamsUtil.GET_RECOMMENDBOOKS, BookRecommendResult.class,
				"userid", userid, "pageNo", pageNo, "pageSize", pageSize, "token", token);
	}

	public ReturnValue reportRecommendBook(String userid, String bid, String token) {
		return post(ReadingConnectionParamsUtil.REPORT_RECOMMENDBOOK, ReturnValue.class, "userid",
				userid, "bid", bid, "token", token);
	}

	public BookScore reportScoreBook(String userid, String bid, String score, String token) {
		return post(ReadingConnectionParamsUtil.REPORT_SCOREBOOK, BookScore.class, "userid",
				userid, "bid", bid, "score", score, "token", token);
	}

	/** bookNum: covers wanted per category */
	public CategoryListResult getCategoryList(String userid, int pageNo, int pageSize,
			String token, String bookNum) {
		return post(ReadingConnectionParamsUtil.GET_CATEGORYLIST, CategoryListResult.class,
				"userid", userid, "pageNo", pageNo, "pageSize", pageSize, "token", token,
				"bookNum", bookNum);
	}

	public ReturnValue reportShareBook(String userid, String bid, String shareId, String token) {
		return post(ReadingConnectionParamsUtil.REPORT_SHAREBOOK, ReturnValue.class, "userid",
				userid, "bid", bid, "shareId", shareId, "token", token);
	}

	public ReturnValue reportProbationBook(String userid, String bid, String token) {
		return post(ReadingConnectionParamsUtil.REPORT_PROBATIONBOOK, ReturnValue.class, "userid",
				userid, "bid", bid, "token", token);
	}

	public ReturnValue reportReadBook(String userid, String bid, String token) {
		return post(ReadingConnectionParamsUtil.REPORT_READBOOK, ReturnValue.class, "userid",
				userid, "bid", bid, "token", token);
	}

	public MyParticipateResult getMyParticipateInfo(String userid, String token) {
		return post(ReadingConnectionParamsUtil.GET_MYPARTICIPATEINFO, MyParticipateResult.class,
				"userid", userid, "token", token);
	}

	public DynamicResult getDynamicInfo(String userid, String key, int pageNo, int pageSize,
			String token) {
		return post(ReadingConnectionParamsUtil.GET_DYNAMICINFO, DynamicResult.class, "userid",
				userid, "key", key, "pageNo", pageNo, "pageSize", pageSize, "token", token);
	}

	public ReturnValue reportRecommendNewBook(String userid, String bname, String reason) {
		return post(ReadingConnectionParamsUtil.REPORT_RECOMMENDNEWBOOK, ReturnValue.class,
				"userid", userid, "bname", bname, "reason", reason);
	}

	public AppVersionResult checkAppVersion(String version) {
		return post(ReadingConnectionParamsUtil.CHECK_APPVERSION, AppVersionResult.class,
				"version", version);
	}

	public MessageResult getMessageInbox(String userid, int pageNo, int pageSize, String token) {
		return post(ReadingConnectionParamsUtil.GET_MESSAGEINBOX, MessageResult.class, "userid",
				userid, "pageNo", pageNo, "pageSize", pageSize, "token", token);
	}

	public MessageResult getMessageOutbox(String userid, int pageNo, int pageSize, String token) {
		return post(ReadingConnectionParamsUtil.GET_MESSAGEOUTBOX, MessageResult.class, "userid",
				userid, "pageNo", pageNo, "pageSize", pageSize, "token", token);
	}

	public ReturnValue sendMessage(String userid, String content, String type, String token) {
		return post(ReadingConnectionParamsUtil.SEND_MESSAGE, ReturnValue.class, "userid", userid,
				"content", content, "type", type, "token", token);
	}

	public ReturnValue reportFeedback(String userid, String brand, String os_ver, String app_ver,
			String content, String phonenum) {
		return post(ReadingConnectionParamsUtil.REPORT_FEEDBACK, ReturnValue.class, "userid",
				userid, "brand", brand, "os_ver", os_ver, "app_ver", app_ver, "content", content,
				"phonenum", phonenum);
	}

	/** orderform goes as a JSON array of OrdersFormBookInfo objects */
	public OrderFormResult reportOrdersForm(String userid, String token, String payment,
			String consignee, String consignee_phone, String consignee_address, String isInvoice,
			String invoice_title, List<OrdersFormBookInfo> orderform) {
		return post(ReadingConnectionParamsUtil.REPORT_ORDERSFORM, OrderFormResult.class, "userid",
				userid, "token", token, "payment", payment, "consignee", consignee,
				"consignee_phone", consignee_phone, "consignee_address", consignee_address,
				"isInvoice", isInvoice, "invoice_title", invoice_title, "orderform", orderform);
	}

	public ReturnValue delOrdersFormByID(String userid, String token, String ofid) {
		return post(ReadingConnectionParamsUtil.DEL_ORDERSFORMBYID, ReturnValue.class, "userid",
				userid, "token", token, "ofid", ofid);
	}

	public OrdersFormResult getOrdersForm(String userid, int pageNo, int pageSize, String token) {
		return post(ReadingConnectionParamsUtil.GET_ORDERSFORM, OrdersFormResult.class, "userid",
				userid, "pageNo", pageNo, "pageSize", pageSize, "token", token);
	}

	/** 修改发票：isInvoice "0"/"1" 与发票抬头 */
	public ReturnValue updateOrdersForm(String userid, String token, String isInvoice,
			String invoice_title, String ofid) {
		return post(ReadingConnectionParamsUtil.UPDATE_ORDERSFORM, ReturnValue.class, "userid",
				userid, "token", token, "isInvoice", isInvoice, "invoice_title", invoice_title,
				"ofid", ofid);
	}

	public ReturnValue updateOrdersFormByID(String userid, String token, String ofid) {
		return post(ReadingConnectionParamsUtil.UPDATE_ORDERSFORMBYID, ReturnValue.class,
				"userid", userid, "token", token, "ofid", ofid);
	}

	public ShoppingCartResult getShoppingCart(String userid, String token) {
		return post(ReadingConnectionParamsUtil.GET_SHOPPINGCART, ShoppingCartResult.class,
				"userid", userid, "token", token);
	}

	public ReturnValue addShoppingCart(String userid, String token, String bid, String or_count) {
		return post(ReadingConnectionParamsUtil.ADD_SHOPPINGCART, ReturnValue.class, "userid",
				userid, "token", token, "bid", bid, "or_count", or_count);
	}

	public ReturnValue updateShoppingCart(String userid, String token, String scid,
			String or_count) {
		return post(ReadingConnectionParamsUtil.UPDATE_SHOPPINGCART, ReturnValue.class, "userid",
				userid, "token", token, "scid", scid, "or_count", or_count);
	}

	public ReturnValue delShoppingCartByID(String userid, String token, String scid) {
		return post(ReadingConnectionParamsUtil.DEL_SHOPPINGCARTBYID, ReturnValue.class, "userid",
				userid, "token", token, "scid", scid);
	}

	public OrderFormBuyResult getOrdersFormBuy(String userid, String token) {
		return post(ReadingConnectionParamsUtil.GET_ORDERSFORMBUY, OrderFormBuyResult.class,
				"userid", userid, "token", token);
	}
}
