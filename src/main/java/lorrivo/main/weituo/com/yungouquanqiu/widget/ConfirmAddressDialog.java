/*
 * Shows a dialog that asks the user to confirm the delivery details of a winning record, then
 * passes the confirm click to the caller. The static show method inflates the layout and fills one
 * text view per field from the bean. It builds a single address line from the region fields, wires
 * two dismiss-only buttons and a confirm button, and returns the dialog already on screen. The
 * caller learns of confirmation only through the listener it supplies.
 */
package lorrivo.main.weituo.com.yungouquanqiu.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import lorrivo.main.weituo.com.yungouquanqiu.R;
import lorrivo.main.weituo.com.yungouquanqiu.bean.WinningRecordBean;

/**
 * 确认收货地址
 */
public class ConfirmAddressDialog extends Dialog
{
    public ConfirmAddressDialog(Context context, int theme)
    {
        super(context, theme);
    }


    public static ConfirmAddressDialog show(final Context context, WinningRecordBean bean, final View.OnClickListener sureL)
    {
        final ConfirmAddressDialog dialog   = new ConfirmAddressDialog(context, R.style.wt_loading_dialog_style);
        View                         inflate = View.inflate(context, R.layout.dialog_confirm_address, null);
        dialog.setContentView(inflate);
        //设置用户名
        ((TextView) inflate.findViewById(R.id.dialog_confirm_name)).setText(String.format("收货人：%s", bean.getShouhuoren()));
        //设置电话号码
        ((TextView) inflate.findViewById(R.id.dialog_confirm_telephone)).setText(String.format("手机号：%s", bean.getMobile()));
        //设置支付宝账号
        ((TextView) inflate.findViewById(R.id.dialog_confirm_alipay)).setText(String.format("支付宝账号：%s", bean.getZhifubao()));
        //设置支付宝真实姓名
        ((TextView) inflate
                .findViewById(R.id.dialog_confirm_alipay_name)).setText(String.format("支付宝真实姓名：%s", bean.getZhifubaoname()));

        String province = bean.getSheng();
        String city     = bean.getShi();
        String district = bean.getXian();
        // When province and city are the same text, the city is left out so the name is not
        // printed twice: province "北京市", city "北京市", district "朝阳区" gives "北京市朝阳区" plus the
        // street. getSheng() must not return null, because equals is called on it.
        city = province.equals(city) ? "" : city;
        String address = province + city + district + bean.getJiedao();
        //设置收货地址
        ((TextView) inflate.findViewById(R.id.dialog_confirm_address)).setText(String.format("收货地址：%s", address));

        // Both the cancel and exit buttons only close the dialog and never reach the caller's
        // listener.
        inflate.findViewById(R.id.dialog_confirm_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        inflate.findViewById(R.id.dialog_confirm_exit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        // The confirm button carries the bean as its tag, and sureL receives that button as v, so
        // the listener can read the record back through v.getTag().
        inflate.findViewById(R.id.dialog_confirm_ensure).setTag(bean);
        inflate.findViewById(R.id.dialog_confirm_ensure).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed before the caller's listener runs, so the listener
                // always runs with the dialog already closed.
                dialog.dismiss();
                sureL.onClick(v);
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }
}
