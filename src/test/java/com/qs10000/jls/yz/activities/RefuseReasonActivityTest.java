package com.qs10000.jls.yz.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.config.UrlConstant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.State;

import static com.qs10000.jls.yz.activities.PrintSettingActivityTest.text;
import static com.qs10000.jls.yz.activities.ScanQRCodeActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * D5: refusing a parcel from its detail, with a reason from the server.
 */
public class RefuseReasonActivityTest extends AppTestBase {

    private State.Parcel p;

    @Before
    public void aParcelForTheStation() {
        p = server.addParcel("D9301", ScanQRCodeActivityTest.openStation().userId);
    }

    /** From the parcel's detail, 拒收 and then one of the two kinds of reason; the reasons have come. */
    private RefuseReasonActivity reasons(int kind, String title) {
        PakageDetailActivity d = Robolectric.buildActivity(PakageDetailActivity.class, new Intent()
                .putExtra("sonorderId", p.sonOrderId).putExtra("mainorderId", p.mainOrderId).putExtra("type", ""))
                .setup().get();
        d.findViewById(R.id.tv_base_title_right).performClick();
        RefuseOrderActivity order = Robolectric.buildActivity(RefuseOrderActivity.class,
                shadowOf(d).getNextStartedActivity()).setup().get();
        assertEquals("拒接订单", text(order, R.id.tv_base_title));
        order.findViewById(kind).performClick();
        RefuseReasonActivity r = Robolectric.buildActivity(RefuseReasonActivity.class,
                shadowOf(order).getNextStartedActivity()).setup().get();
        assertEquals(title, text(r, R.id.tv_base_title));
        RecyclerView rv = r.findViewById(R.id.activity_refuse_reason_rv);
        waitUntil(() -> rv.getAdapter().getItemCount() == 3);
        return r;
    }

    private static TextView reason(RefuseReasonActivity r, int i) {
        return row(r.findViewById(R.id.activity_refuse_reason_rv), i).findViewById(R.id.item_refuse_reason_tv);
    }

    private static void choose(RefuseReasonActivity r, int i) {
        row(r.findViewById(R.id.activity_refuse_reason_rv), i).findViewById(R.id.item_refuse_reason_layout).performClick();
    }

    private static void confirm(RefuseReasonActivity r) {
        r.findViewById(R.id.activity_refuse_reason_tv_ok).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.tv_popup_right).performClick();
    }

    @Test
    public void aRefusalWithMyReasonIsSentAndLeadsHome() {
        RefuseReasonActivity r = reasons(R.id.activity_refuse_order_layout_my_reason, "我的原因");
        assertEquals(View.GONE, r.findViewById(R.id.activity_refuse_reason_layout_img).getVisibility());
        assertEquals("2.包裹超重超大", reason(r, 1).getText().toString());
        choose(r, 1);
        ((EditText) r.findViewById(R.id.activity_refuse_reason_tv_content)).setText(" 超过30公斤 ");
        confirm(r);

        awaitStarted(HomeActivity.class);
        assertEquals("拒收成功", ShadowToast.getTextOfLatestToast());
        assertEquals(State.REFUSED, p.state);
        assertEquals("包裹超重超大", p.issueType);
        assertEquals("超过30公斤", p.issueInfo);
    }

    @Test
    public void otherReasonsNeedAChoiceAndHaveAHelpLink() {
        RefuseReasonActivity r = reasons(R.id.activity_refuse_order_layout_other_reason, "其他原因");
        assertEquals(View.VISIBLE, r.findViewById(R.id.activity_refuse_reason_layout_img).getVisibility());
        assertEquals("1.驿站已满无法存放", reason(r, 0).getText().toString());
        r.findViewById(R.id.activity_refuse_reason_tv_ok).performClick();
        assertEquals("请选择您的拒接理由", ShadowToast.getTextOfLatestToast());
        assertEquals(State.AT_COURIER, p.state);

        r.findViewById(R.id.activity_refuse_reason_tv_faq).performClick();
        Intent web = shadowOf(r).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(UrlConstant.AGREEMENT + "?type=4", web.getStringExtra("url"));
        assertEquals("遇到问题", web.getStringExtra("title"));

        // the caller's "from" goes on with the ids
        RefuseOrderActivity order = Robolectric.buildActivity(RefuseOrderActivity.class,
                new Intent().putExtra("from", 2)).setup().get();
        order.findViewById(R.id.activity_refuse_order_layout_other_reason).performClick();
        assertEquals(2, shadowOf(order).getNextStartedActivity().getIntExtra("from", 0));
    }

    private static int icon(RecyclerView.ViewHolder row) {
        ImageView iv = row.itemView.findViewById(R.id.item_refuse_reason_iv);
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void inAListLongerThanTheScreenOnlyTheTappedReasonIsMarked() {
        RefuseReasonActivity r = reasons(R.id.activity_refuse_order_layout_my_reason, "我的原因");
        RecyclerView rv = r.findViewById(R.id.activity_refuse_reason_rv);
        row(rv, 0);
        RecyclerView.ViewHolder first = rv.findViewHolderForAdapterPosition(0);
        // as when scrolling, the first row's view stood at the last row before it came back
        rv.getAdapter().bindViewHolder(first, 2);
        rv.getAdapter().bindViewHolder(first, 0);
        first.itemView.findViewById(R.id.item_refuse_reason_layout).performClick();
        idle();
        assertEquals(R.drawable.confirm_choose, icon(first));
        // used again for another row, the chosen row's view shows that row unmarked
        rv.getAdapter().bindViewHolder(first, 2);
        assertEquals(R.drawable.icon_confirm_unchoose, icon(first));
    }

    @Test
    public void aNetworkErrorKeepsTheScreen() {
        RefuseReasonActivity r = reasons(R.id.activity_refuse_order_layout_my_reason, "我的原因");
        choose(r, 0);
        offline(() -> {
            confirm(r);
            awaitToast("网络连接失败,请检查网络");
        });
        assertFalse(r.isFinishing());
    }
}
