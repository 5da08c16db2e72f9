package com.pelmevo.yiqidu.WebInterface;

public class ReadingConnectionParamsUtil {
    //阅读各接口地址
    public static final String BASE_HTTP_URL             =   "http://library.bookhub.example/api.php/";
    /**
     * Every endpoint below is built from this root, and it ends with a slash, so the appended
     * names must not begin with one.
     */
    public static final String BASE_HTTPS_URL            =   "https://library.bookhub.example/api.php/";
    /**
     * Site root without api.php, kept apart from the API root and not used by any endpoint here.
     */
    public static final String FILE_HTTP_URL             =   "http://library.bookhub.example/";
    /**
     * Each name is appended unchanged, with the same capitalisation as the ReadingInterface method
     * it serves, as regisUser here.
     */
    public static final String REGIS_USER                =   BASE_HTTPS_URL + "regisUser";
    public static final String GET_BOOKSLIST            =   BASE_HTTPS_URL + "getBooksList";
    public static final String GET_BOOKINFO             =   BASE_HTTPS_URL + "getBookInfo";
    public static final String GET_BOOKUPLOADPATH       =   BASE_HTTPS_URL + "getBookUploadPath";
    public static final String GET_BOOKCOMMENT          =   BASE_HTTPS_URL + "getBookComment";
    public static final String GET_BOOKCOMMENTLIST      =   BASE_HTTPS_URL + "getBookCommentList";
    public static final String GET_BOOKCOMMENTINFO      =   BASE_HTTPS_URL + "getBookCommentInfo";
    public static final String REPORT_COMMENTBOOK       =   BASE_HTTPS_URL + "reportCommentBook";
    public static final String DEL_BOOKCOMMENTBYID      =   BASE_HTTPS_URL + "delBookCommentByID";
    public static final String GET_BOOKERRORCORRECTION  =   BASE_HTTPS_URL + "getBookErrorCorrection";
    public static final String GET_BOOKERRORCORRECTIONINFO  =   BASE_HTTPS_URL + "getBookErrorCorrectionInfo";
    public static final String REPORT_ERRCORRECTIONBOOK =   BASE_HTTPS_URL +  "reportErrCorrectionBook";
    public static final String DEL_BOOKERRCORRECTIONBYID=   BASE_HTTPS_URL +  "delBookErrCorrectionByID";
    public static final String GET_RECOMMENDBOOKS       =   BASE_HTTPS_URL + "getRecommendBooks";
    public static final String REPORT_RECOMMENDBOOK     =   BASE_HTTPS_URL + "reportRecommendBook";
    public static final String REPORT_SCOREBOOK         =   BASE_HTTPS_URL + "reportScoreBook";
    public static final String GET_CATEGORYLIST         =   BASE_HTTPS_URL + "getCategoryList";
    public static final String REPORT_SHAREBOOK         =   BASE_HTTPS_URL + "reportShareBook";
    public static final String REPORT_PROBATIONBOOK     =   BASE_HTTPS_URL + "reportProbationBook";
    public static final String REPORT_READBOOK          =   BASE_HTTPS_URL +   "reportReadBook";
    public static final String GET_MYPARTICIPATEINFO    =   BASE_HTTPS_URL +   "getMyParticipateInfo";
    public static final String GET_DYNAMICINFO          =   BASE_HTTPS_URL +   "getDynamicInfo";
    public static final String REPORT_RECOMMENDNEWBOOK  =   BASE_HTTPS_URL +   "reportRecommendNewBook";
    public static final String CHECK_APPVERSION         =   BASE_HTTPS_URL +  "checkAppVersion";
    public static final String  GET_MESSAGEINBOX        =   BASE_HTTPS_URL + "getMessageInbox";
    public static final String GET_MESSAGEOUTBOX        =   BASE_HTTPS_URL + "getMessageOutbox";
    public static final String SEND_MESSAGE             =   BASE_HTTPS_URL + "sendMessage";
    public static final String REPORT_FEEDBACK          =   BASE_HTTPS_URL + "reportFeedback";
    /**
     * From here to the end come the order endpoints and the four cart endpoints, followed by
     * getOrdersFormBuy, all built on the same HTTPS root.
     */
    public static final String REPORT_ORDERSFORM        =   BASE_HTTPS_URL + "reportOrdersForm";
    public static final String DEL_ORDERSFORMBYID       =   BASE_HTTPS_URL + "delOrdersFormByID";
    public static final String GET_ORDERSFORM           =    BASE_HTTPS_URL + "getOrdersForm";
    public static final String UPDATE_ORDERSFORM        =    BASE_HTTPS_URL + "updateOrdersForm";
    public static final  String UPDATE_ORDERSFORMBYID   =    BASE_HTTPS_URL +"updateOrdersFormByID";
    public static final String GET_SHOPPINGCART         =    BASE_HTTPS_URL + "getShoppingCart";
    public static final String ADD_SHOPPINGCART         =    BASE_HTTPS_URL + "addShoppingCart";
    public static final String UPDATE_SHOPPINGCART      =    BASE_HTTPS_URL +   "updateShoppingCart";
    public static final String DEL_SHOPPINGCARTBYID      =    BASE_HTTPS_URL +  "delShoppingCartByID";
    public static final String GET_ORDERSFORMBUY      =    BASE_HTTPS_URL +  "getOrdersFormBuy";
}
