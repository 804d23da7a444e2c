/*
 * A payment-method picker dialog that shows the price, the item count and, when a member is given,
 * that member's wallet balance. A tap on a pay option reports the choice through the overridable
 * onConfirm hook and then dismisses the dialog. Each pay option disables itself before it reports,
 * to block a second confirm, and show turns them all back on. The views are bound in the
 * constructor, so show can be called at once.
 */
package com.ke51.selservice.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ke51.selservice.R;
import com.ke51.selservice.bean.core.Member;

public class SelectPaymethodDialog extends BaseDialog {
    TextView tvPrice;
    TextView tvCount;
    ImageView ivScanPay;
    ImageView ivFacePay;
    ImageView ivClose;
    LinearLayout llFacePay;
    LinearLayout llMemberPay;
    TextView tvMemberWallet;

    /**
     * The member passed to the latest show, or null.
     */
    Member member;

    /**
     * @param type 0=扫码支付 1=刷脸支付 2=会员支付
     **/
    public void onConfirm(int type, Member member) {
    }

    /**
     * Binding happens here and not in onCreate, so the view fields are already set before the
     * first show.
     */
    public SelectPaymethodDialog(Context context) {
        super(context);
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        // The layout must be set before binding, or the required-view lookups throw.
        setContentView(R.layout.dialog_select_paymethod);
        ButterKnife.bind(this);
    }

    /**
     * Reached only through the binder's listeners for four ids; any other id matches no case and
     * does nothing.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                this.dismiss();
                break;
            case R.id.iv_scan_pay:
                // Disabled before onConfirm runs so that a tap landing before dismiss cannot
                // confirm twice.
                ivScanPay.setEnabled(false);
                onConfirm(0, null);
                this.dismiss();
                break;
            case R.id.iv_face_pay:
                ivFacePay.setEnabled(false);
                onConfirm(1, null);
                this.dismiss();
                break;
            case R.id.ll_member_pay:
                // The member row is a layout, so it is blocked with setClickable instead of
                // setEnabled.
                llMemberPay.setClickable(false);
                // member is whatever the latest show stored, and it may be null, because the row
                // stays clickable when no member was given.
                onConfirm(2, member);
                this.dismiss();
                break;
        }
    }

    public void show(float width, float height, String price, String count, Member member) {
        super.show(width, height);

        // Stored for a later member-pay tap.
        this.member = member;
        if (member != null) {
            tvMemberWallet.setVisibility(View.VISIBLE);
            tvMemberWallet.setText("剩余：" + this.member.getWallet());
        } else {
            tvMemberWallet.setVisibility(View.GONE);
        }

        tvPrice.setText(price);
        // For example, count "3" displays as 共3件商品.
        tvCount.setText("共" + count + "件商品");

        ivScanPay.setEnabled(true); //重置为可点击状态
        ivFacePay.setEnabled(true); //重置为可点击状态
        llMemberPay.setClickable(true); //重置为可点击状态
    }
}
