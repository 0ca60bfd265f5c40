/*
 * Fills in the hooks of the shared foundation MainActivity for this app. Each resume reports a
 * session start to FoxAnalyticsManager. setButton wires the header buttons to the inherited
 * webView, sets up the five footer link buttons and hides the footer when it ends up empty. The
 * purchase, bootstrap and tutorial hooks each send an LTV conversion with a fixed numeric id; only
 * the purchase hook adds parameters and a payment event.
 */
package jp.melvoza.bf.activity;

import android.text.TextUtils;
import android.view.View;

import com.solvoria.android.sdk.purchase.util.Purchase;
import com.solvoria.android.sdk.purchase.util.SkuDetails;

import java.util.HashMap;

import jp.melvoza.bf.R;
import jp.melvoza.game.common.foundation.analytics.FoxAnalyticsManager;
import jp.melvoza.game.common.foundation.setting.GameSetting;
import jp.melvoza.game.common.foundation.util.LogUtil;

/**
 * メイン Activity.
 */
public class MainActivity extends jp.melvoza.game.common.foundation.activity.MainActivity {

    @Override 
    protected void onResume(){
        // The base resume runs first, so the session-start event is sent only after the inherited
        // resume logic has finished.
        super.onResume();

        // FOX START. foxSendStartSession()
        FoxAnalyticsManager.foxSendStartSession(this);
    }

    @Override
    protected void processAfterBuyCoin() {
        // Only logs; nothing else happens after a coin purchase.
        LogUtil.d("processAfterBuyCoin");
    }

    /**
     * ボタン用
     *
     * @return    false = ボタンの色は無効フラグ時に薄くならない
     */
    @Override
    protected boolean changeDisableBtnColor() {
        return false;
    }


    @Override
    protected void setButton() {

        //戻るボタン
        findViewById(R.id.imageButton2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inherited pushBack flag is raised before goBack is called, so it is already
                // set when the navigation starts; pushFoward does the same for forward.
                pushBack = true;
                webView.goBack();
            }
        });

        //進むボタン
        findViewById(R.id.imageButton3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushFoward = true;
                webView.goForward();
            }
        });

        //リロードボタン
        findViewById(R.id.imageButton4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        //AGPボタン
        findViewById(R.id.imageButtonAGP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAgpWindow();
            }
        });

        //サイドバーボタン
        try {
            // If the R.id.sidebarButton field is missing at runtime, NoSuchFieldError is caught,
            // the sidebar button stays unwired and only a debug line is logged.
            findViewById(R.id.sidebarButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the negation of isOpenSideBar, so a tap opens a closed sidebar and
                    // closes an open one.
                    openSideBar(!isOpenSideBar, "");
                }
            });

        } catch (NoSuchFieldError e) {
            LogUtil.d("nose@ debug disable sidebar");
        }

        // フッターリンクボタンのイメージ差し替え
        if (GameSetting.BUTTON_TEXT) {
            // Runs only when GameSetting.BUTTON_TEXT is true, giving each of the five slots its
            // label string and footer_linkN drawable.
            changeFooterLinkButtonFromImageButton(R.id.footerLinkButton1, R.string.footerLinkLabel1, R.drawable.footer_link1);
            changeFooterLinkButtonFromImageButton(R.id.footerLinkButton2, R.string.footerLinkLabel2, R.drawable.footer_link2);
            changeFooterLinkButtonFromImageButton(R.id.footerLinkButton3, R.string.footerLinkLabel3, R.drawable.footer_link3);
            changeFooterLinkButtonFromImageButton(R.id.footerLinkButton4, R.string.footerLinkLabel4, R.drawable.footer_link4);
            changeFooterLinkButtonFromImageButton(R.id.footerLinkButton5, R.string.footerLinkLabel5, R.drawable.footer_link5);
        }

        // フッターリンクボタンのリスナー設定
        setFooterLinkButtonListener(R.id.footerLinkButton1, GameSetting.FOOTER_LINK_URL1);
        // Listeners are set for all five slots whether or not BUTTON_TEXT is on.
        setFooterLinkButtonListener(R.id.footerLinkButton2, GameSetting.FOOTER_LINK_URL2);
        setFooterLinkButtonListener(R.id.footerLinkButton3, GameSetting.FOOTER_LINK_URL3);
        setFooterLinkButtonListener(R.id.footerLinkButton4, GameSetting.FOOTER_LINK_URL4);
        setFooterLinkButtonListener(R.id.footerLinkButton5, GameSetting.FOOTER_LINK_URL5);

        // フッターリンクがない場合にレイアウトを非表示に
        if (layoutFooter.getChildCount() == 0) {
            // The child count is checked after the five listener calls, so it reflects
            // layoutFooter as those calls leave it.
            hideLayoutFooter();
        }
    }


    /**
     * スキュー詳細処理.
     *
     * @param skuDetail
     * @param purchase
     */
    @Override
    protected void processAfterGetSkuDetailLogic(SkuDetails skuDetail, Purchase purchase) {
        LogUtil.d("SGBFApp@ debug MainActivity processAfterGetSkuDetailLogic() START. Sku=" + skuDetail);
        // A null skuDetail or an empty price sends nothing at all.
        if (skuDetail != null) {
            String price = super.getPriceFromSkuDetail(skuDetail);
            if (!TextUtils.isEmpty(price)) {
                // Ltv conversion
                HashMap<String, String> paramLtvConversion = new HashMap<String, String>();
                paramLtvConversion.put("_sku", skuDetail.getSku());
                paramLtvConversion.put("_price", price);
                // For example, a price of "120" sends {_sku: the SKU id, _price: "120"} under
                // conversion id 3841.
                FoxAnalyticsManager.foxSendLtvConversion(this, 3841, paramLtvConversion);

                // With a null purchase, orderId stays null, but the payment event is still sent.
                String orderId = null;
                if (purchase != null) {
                    orderId = purchase.getOrderId();
                }
                // Payment event
                FoxAnalyticsManager.foxSendPaymentEvent(this
                        , "\u30b3\u30a4\u30f3\u8cfc\u5165"
                        , null
                        , null
                        , orderId
                        , skuDetail.getSku()
                        ,  skuDetail.getTitle()
                        , Double.valueOf(price)
                        , 1
                        , null);
            }
        }
    }


    @Override
    protected void processInBootStrap() {
        // Only logs, then sends LTV conversion 3840 with null parameters.
        LogUtil.d("SGBFApp@ debug MainActivity processInBootStrap() START. " );
        // Ltv Conversion
        FoxAnalyticsManager.foxSendLtvConversion(this, 3840, null);
    }

    @Override
    protected void processInTutorialFinished() {
        // Only logs, then sends LTV conversion 3839 with null parameters.
        LogUtil.d("SGBFApp@ debug MainActivity processInTutorialFinished() START. " );
        // Ltv Conversion
        FoxAnalyticsManager.foxSendLtvConversion(this, 3839, null);
    }

}
