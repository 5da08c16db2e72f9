/*
 * Shows one book comment or error-correction entry passed in through the Intent, loads its text
 * from the reading web interface, and lets the entry's own author delete it. onCreate builds the
 * views in initView and then, if the network check passes, runs RefeshData through a
 * progress-dialog thread. RefeshData's TaskMain either loads (loadDetails) or deletes
 * (deleteDetails), depending on the shared isDelete flag. Its OnTaskDone then renders the entry
 * (showDetails) or reports the delete (afterDelete). Both pairs dispatch on swichType, 0 for
 * comments and 1 for error corrections, and results pass between the phases through the returnText
 * and returnDelete fields, so OnTaskDone must follow TaskMain.
 */
package com.pelmevo.yiqidu.CEDetails;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialog;
import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialogTask;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.MyJoin.JoinActivity;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebInterface.ReadingInterface;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksCommentResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksErrorCorrectionResult;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

/**
 * Also acts as the listener for the delete-confirmation dialog; a positive answer switches the
 * shared flow from loading to deleting.
 */
public class CEDetailsActivity extends BaseActivity implements
        ISimpleDialogListener {

    private TextView tvArticleTitle, tvArticleEditor, tvPublishAgency,
            tvPublishTime, tvArticleChapter, tvArticlePage, tvArticleCommentTime,
            tvCommentContent;
    private ImageView ivBookImg;
    private LinearLayout lilayData;
    private RelativeLayout relayNoData;
    private RelativeLayout relayNetworkWrong;
    /**
     * returnText holds the load result read by showDetails and formattedText; returnDelete holds
     * the delete result read by afterDelete. Both stay null until a TaskMain call assigns them,
     * and null is treated as failure.
     */
    private ReadingInterface.ReturnValue returnText, returnDelete;
    private ThreadWithProgressDialog myPDT;
    /**
     * Read from the Intent extra: 0 means comment, 1 means error correction. The default of 2
     * matches neither branch, so no entity is read, nothing is loaded and no title is set.
     */
    private int swichType;
    /**
     * userId starts empty so the equals checks in initView work when no entity arrives; it is then
     * taken from the entity's uid and sent with every load and delete request.
     */
    private String token, url, userId = "";
    private BooksCommentResult.BookComment bookComment;
    private BooksErrorCorrectionResult.BookErrorCorrection bookErrorCorrection;
    /**
     * Set only by a confirmed delete; it steers both phases of RefeshData.
     */
    private boolean isDelete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftTopBackground(R.drawable.nav_back_btn_selector);
        setContentXml(R.layout.cedetails_layout);
        // initView must run first: it assigns myPDT, lilayData and relayNetworkWrong, which the
        // branches below use.
        initView();
        // 执行刷新
        if (UtilMethod.detect(this)) {
            setData();
        } else {
            // Offline, the data panel is hidden and no request is made.
            relayNetworkWrong.setVisibility(View.VISIBLE);
            lilayData.setVisibility(View.GONE);
        }
    }

    private void setData() {
        // Starts the load phase, since isDelete is still false here.
        startThread(myPDT, this, new RefeshData());
    }

    private void initView() {
        token = CustomApp.app.getLoginToken();
        swichType = getIntent().getIntExtra("swichType", 2);
        if (swichType == 0) {
            bookComment = (BooksCommentResult.BookComment) getIntent()
                    .getSerializableExtra("s");
            if (bookComment != null) {
                userId = bookComment.getUid();
            }
        } else if (swichType == 1) {
            bookErrorCorrection = (BooksErrorCorrectionResult.BookErrorCorrection) getIntent()
                    .getSerializableExtra("s");
            if (bookErrorCorrection != null) {
                userId = bookErrorCorrection.getUid();
            }
        }
        // The delete icon appears only when hasDelete (default true) is set and the entry's uid
        // equals the logged-in member card; for example, an entry by another user shows no icon.
        if (getIntent().getBooleanExtra("hasDelete", true)) {
            if (userId.equals(CustomApp.app.getLoginMemcard())) {
                setRightTopBackground(R.drawable.cedetails_delete_bg_selector);
            }
        }
        // The listener is attached whether or not the icon was set; it opens the confirmation
        // dialog, whose positive answer arrives in onPositiveButtonClicked.
        setRightTopClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomApp.app.showDialog(CEDetailsActivity.this,
                        getSupportFragmentManager(),
                        getResources()
                                .getString(R.string.ce_details_are_you_sure),
                        getResources().getString(R.string.yes), getResources()
                                .getString(R.string.cancel));
            }
        });
        // The title depends on the type, on whether the viewer owns the entry, and on hasDelete.
        // With hasDelete false, the neutral details title is used whoever the owner is; otherwise
        // the "my" or "his" title follows ownership.
        if (swichType == 0) {
            if (userId.equals(CustomApp.app.getLoginMemcard()))
                if (!getIntent().getBooleanExtra("hasDelete", true)) {
                    setTitleText(getResources().getString(
                            R.string.book_comment_details));
                } else {
                    setTitleText(getResources().getString(
                            R.string.my_book_comment));
                }
            else {
                if (!getIntent().getBooleanExtra("hasDelete", true)) {
                    setTitleText(getResources().getString(
                            R.string.book_comment_details));
                } else {
                    setTitleText(getResources().getString(
                            R.string.his_book_comment));
                }
            }
        } else if (swichType == 1) {
            if (userId.equals(CustomApp.app.getLoginMemcard()))
                if (!getIntent().getBooleanExtra("hasDelete", true)) {
                    setTitleText(getResources().getString(
                            R.string.find_error_details));
                } else {
                    setTitleText(getResources()
                            .getString(R.string.my_find_error));
                }
            else {
                if (!getIntent().getBooleanExtra("hasDelete", true)) {
                    setTitleText(getResources().getString(
                            R.string.find_error_details));
                } else {
                    setTitleText(getResources().getString(
                            R.string.his_find_error));
                }
            }
        }
        lilayData = (LinearLayout) findViewById(R.id.lilay_cedtails_data);
        // Kept hidden until a successful load makes it visible.
        lilayData.setVisibility(View.GONE);
        relayNoData = (RelativeLayout) findViewById(R.id.relay_cedtails_no_data);
        relayNetworkWrong = (RelativeLayout) findViewById(R.id.relay_cedetail_network_wrong);
        myPDT = new ThreadWithProgressDialog();
        tvArticleTitle = (TextView) findViewById(R.id.tv_cedtails_title);
        tvArticleEditor = (TextView) findViewById(R.id.tv_cedetails_editor_name);
        tvPublishAgency = (TextView) findViewById(R.id.tv_cedetails_publising_agency_name);
        tvPublishTime = (TextView) findViewById(R.id.tv_cedetails_publising_time_time);
        tvArticleChapter = (TextView) findViewById(R.id.tv_cedetails_capter);
        tvArticlePage = (TextView) findViewById(R.id.tv_cedetails_page);
        tvArticleCommentTime = (TextView) findViewById(R.id.tv_cedetails_comment_time);
        tvCommentContent = (TextView) findViewById(R.id.tv_cedetails_main_content);
        ivBookImg = (ImageView) findViewById(R.id.imageview_cedetails_bookimg);
        // Chapter and page views start hidden; showCommentDetails reveals them according to the
        // comment type.
        tvArticleChapter.setVisibility(View.GONE);
        tvArticlePage.setVisibility(View.GONE);
    }

    /**
     * Runs inside TaskMain and assigns returnDelete for afterDelete.
     */
    private void deleteDetails() {
        if (swichType == 0) {
            deleteComment();
        } else if (swichType == 1) {
            deleteError();
        }
    }

    private void afterDelete() {
        if (swichType == 0) {
            afterDeleteComment();
        } else if (swichType == 1) {
            afterDeleteError();
        }
    }

    // 删除勘误
    private void deleteError() {
        returnDelete = CustomApp.app.readInterface.delBookErrCorrectionByID(
                userId, bookErrorCorrection.getEcid(), token);
    }

    // 删除书评
    private void deleteComment() {
        returnDelete = CustomApp.app.readInterface.delBookCommentByID(userId,
                bookComment.getCommid(), token);
    }

    /**
     * On success, sets JoinActivity.myjoinSwichType to 1 before finishing. On a non-success
     * status, the server's error text is appended to the failure toast; a null result gives the
     * plain failure toast and the screen stays open.
     */
    private void afterDeleteError() {
        if (returnDelete != null) {
            if ("success".equals(returnDelete.getStatus())) {
                CustomApp.app.customToast(Gravity.CENTER, 1000,
                        R.string.delete_success);
                JoinActivity.myjoinSwichType = 1;
                finish();
            } else {
                CustomApp.app.customToast(Gravity.CENTER, 1000,
                        getResources().getString(R.string.delete_fail) + ":" + returnDelete.getError());
            }
        } else {
            CustomApp.app.customToast(Gravity.CENTER, 1000,
                    R.string.delete_fail);
        }
    }

    /**
     * Same outcome handling as afterDeleteError, applied to comments.
     */
    private void afterDeleteComment() {
        if (returnDelete != null) {
            if ("success".equals(returnDelete.getStatus())) {
                CustomApp.app.customToast(Gravity.CENTER, 1000,
                        R.string.delete_success);
                JoinActivity.myjoinSwichType = 1;
                finish();
            } else {
                CustomApp.app.customToast(Gravity.CENTER, 1000,
                        getResources().getString(R.string.delete_fail) + ":" + returnDelete.getError());
            }
        } else {
            CustomApp.app.customToast(Gravity.CENTER, 1000,
                    R.string.delete_fail);
        }
    }

    /**
     * Leaves returnText null when the entity is missing, which the show methods turn into the
     * no-data view. The cover url is a fixed host prefix plus the entity's page address, and the
     * image cache reads it later.
     */
    private void loadDetails() {
        if (swichType == 0) {
            if (bookComment != null) {
                returnText = CustomApp.app.readInterface.getBookCommentInfo(
                        userId, bookComment.getCommid(), token);
                url = "http://books.example/"
                        + bookComment.getBpage_address();
            }
        } else if (swichType == 1) {
            if (bookErrorCorrection != null) {
                returnText = CustomApp.app.readInterface
                        .getBookErrorCorrectionInfo(userId,
                                bookErrorCorrection.getEcid(), token);
                url = "http://books.example/"
                        + bookErrorCorrection.getBpage_address();
            }
        }
    }

    private void showDetails() {
        if (swichType == 0) {
            showCommentDetails();
        } else if (swichType == 1) {
            showErrorDetails();
        }
    }

    // 排版内容
    private String formattedText() {
        // Trims the whole result, splits it on newlines and indents each line. For example, "a\nb"
        // becomes six spaces plus a, a newline, then six spaces plus b. Inner lines are not
        // trimmed, so any leading spaces they carry remain after the indent.
        String[] text = returnText.getResults().trim().split("\n");
        String[] textwith = new String[text.length];
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length; i++) {
            if (i == 0) {
                textwith[i] = "      " + text[i];
            } else {
                textwith[i] = "\n      " + text[i];
            }
            sb.append(textwith[i]);
        }
        return UtilMethod.ToDBC(UtilMethod.toEnglishPunctuation(sb.toString()));
    }

    /**
     * Only a non-null comment with a success status fills the panel. A failed status shows a toast
     * with the server error plus the no-data view, and a missing comment or result shows only the
     * no-data view.
     */
    private void showCommentDetails() {
        if (bookComment != null && returnText != null) {
            if ("success".equals(returnText.getStatus())) {
                relayNoData.setVisibility(View.GONE);
                lilayData.setVisibility(View.VISIBLE);
                tvArticleTitle.setText(bookComment.getBname());
                tvArticleEditor.setText(bookComment.getAuthor());
                tvPublishAgency.setText(bookComment.getPublishers());
                // Dates arrive as numeric strings parsed with Long.parseLong. A null value skips
                // the field, while a non-numeric string would throw NumberFormatException.
                if (bookComment.getPublished() != null) {
                    tvPublishTime.setText(UtilMethod.secondToString(
                            "yyyy年MM月dd日",
                            Long.parseLong(bookComment.getPublished())));
                }
                if (bookComment.getComm_time() != null) {
                    tvArticleCommentTime.setText(UtilMethod.secondToString(
                            "yyyy年MM月dd日",
                            Long.parseLong(bookComment.getComm_time())));
                }
                CustomApp.IMAGE_CACHE.get(url, ivBookImg);// 加载图书封面并加入缓存
                // comm_type picks how the location is shown: "1" shows none, "2" shows the chapter
                // only, and "3" shows chapter and page. It is dereferenced directly, so it must be
                // non-null; any other value leaves both views hidden, as initView left them.
                if (bookComment.getComm_type().equals("1")) {
                    tvArticleChapter.setVisibility(View.GONE);
                    tvArticlePage.setVisibility(View.GONE);
                } else if (bookComment.getComm_type().equals("2")) {
                    tvArticleChapter.setVisibility(View.VISIBLE);
                    tvArticlePage.setVisibility(View.GONE);
                    tvArticleChapter.setText("第"
                            + bookComment.getComm_chapter_loc() + "章");
                } else if (bookComment.getComm_type().equals("3")) {
                    // A chapter of "0" means no chapter, so the page goes into the chapter view.
                    // For example, chapter "0" with page "12" shows 第12页 alone, while chapter "3"
                    // with page "12" shows 第3章 and 第12页.
                    if ("0".equals(bookComment.getComm_chapter_loc())) {
                        tvArticleChapter.setVisibility(View.VISIBLE);
                        tvArticlePage.setVisibility(View.GONE);
                        tvArticleChapter.setText("第"
                                + bookComment.getComm_pages_loc() + "页");
                    } else {
                        tvArticleChapter.setVisibility(View.VISIBLE);
                        tvArticlePage.setVisibility(View.VISIBLE);
                        tvArticleChapter.setText("第"
                                + bookComment.getComm_chapter_loc() + "章");
                        tvArticlePage.setText("第"
                                + bookComment.getComm_pages_loc() + "页");
                    }
                }
                // Multi-line text gets a six-space indent per line from formattedText(); single-line
                // text gets one eight-space indent. Both end with an extra "\n" and both pass
                // through toEnglishPunctuation and then ToDBC.
                if (returnText.getResults().contains("\n")) {
                    tvCommentContent.setText(formattedText() + "\n");
                } else {
                    tvCommentContent
                            .setText("        "
                                    + UtilMethod.ToDBC(UtilMethod
                                            .toEnglishPunctuation(returnText.getResults()
                                                    .trim())) + "\n");
                }
            } else {
                CustomApp.app.customToast(Gravity.CENTER, 1000,
                        getResources().getString(R.string.load_fail) + ":"
                                + returnText.getError());
                relayNoData.setVisibility(View.VISIBLE);
                lilayData.setVisibility(View.GONE);
            }
        } else {
            relayNoData.setVisibility(View.VISIBLE);
            lilayData.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same result rules as showCommentDetails, but the location is always a single
     * page from err_location, shown in the chapter view.
     */
    private void showErrorDetails() {
        if (bookErrorCorrection != null && returnText != null) {
            if ("success".equals(returnText.getStatus())) {
                relayNoData.setVisibility(View.GONE);
                lilayData.setVisibility(View.VISIBLE);
                if (returnText.getResults().contains("\n")) {
                    tvCommentContent.setText(formattedText() + "\n");
                } else {
                    tvCommentContent
                            .setText("        "
                                    + UtilMethod.ToDBC(UtilMethod
                                            .toEnglishPunctuation(returnText.getResults()
                                                    .trim())) + "\n");
                }
                tvArticleTitle.setText(bookErrorCorrection.getBname());
                tvArticleEditor.setText(bookErrorCorrection.getAuthor());
                tvPublishAgency.setText(bookErrorCorrection.getPublishers());
                if (bookErrorCorrection.getPublished() != null) {
                    tvPublishTime.setText(UtilMethod.secondToString(
                            "yyyy年MM月dd日",
                            Long.parseLong(bookErrorCorrection.getPublished())));
                }
                if (bookErrorCorrection.getErr_time() != null) {
                    tvArticleCommentTime
                            .setText(UtilMethod
                                            .secondToString(
                                                    "yyyy年MM月dd日",
                                                    Long.parseLong(bookErrorCorrection
                                                            .getErr_time())));
                }
                tvArticleChapter.setVisibility(View.VISIBLE);
                tvArticlePage.setVisibility(View.GONE);
                tvArticleChapter.setText("第"
                        + bookErrorCorrection.getErr_location() + "页");
                CustomApp.IMAGE_CACHE.get(url, ivBookImg);// 加载图书封面并加入缓存
            } else {
                CustomApp.app.customToast(Gravity.CENTER, 1000,
                        getResources().getString(R.string.load_fail) + ":"
                                + returnText.getError());
                relayNoData.setVisibility(View.VISIBLE);
                lilayData.setVisibility(View.GONE);
            }
        } else {
            relayNoData.setVisibility(View.VISIBLE);
            lilayData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Only request code 42 starts the delete; any other code is ignored.
        if (requestCode == 42) {
            // The flag must be set before the thread starts so that RefeshData deletes instead of
            // reloading.
            isDelete = true;
            startThread(myPDT, this, new RefeshData());
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    public void startThread(ThreadWithProgressDialog myPDT, Context context,
            ThreadWithProgressDialogTask dialogTask) {
        // Runs the task with the loading message; the same myPDT instance serves both the load and
        // the delete.
        myPDT.Run(context, dialogTask, getString(R.string.is_loading), true);
    }

    /**
     * TaskMain makes the request, and OnTaskDone updates the views from the fields TaskMain
     * filled; both read isDelete to choose their branch.
     */
    class RefeshData implements ThreadWithProgressDialogTask {

        @Override
        public boolean TaskMain() {
            if (isDelete == false) {
                loadDetails();
            } else if (isDelete == true) {
                deleteDetails();
            }
            // Always returns true; failures are detected later from the stored results in
            // OnTaskDone.
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            // Dismissing the progress dialog closes the whole screen, not just the dialog.
            finish();
            return false;
        }

        @Override
        public boolean OnTaskDone() {
            // isDelete is read again here, so it must not change between TaskMain and OnTaskDone,
            // or a load result would be handled as a delete.
            if (isDelete == false) {
                showDetails();
            } else if (isDelete == true) {
                afterDelete();
            }
            return true;
        }

    }
}
