/*
 * Binds a department or company row in the address book. Each bind reads the stored employee count
 * for the department and decides whether the management button or the member-group image shows. It
 * sets the verification badge for enterprises found in the logged-in user's company list, writes
 * and highlights the name, then picks the icon. The management button starts an H5 single-sign-on
 * token request whose callbacks show a loading dialog, open the returned URL in
 * UnifiedBrowserActivity, or show a failure toast. Holders are recycled, so both branches set
 * visibility and listeners explicitly.
 */
package com.bramero.vwechat.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.model.CorpCustomModel;
import com.bramero.vwechat.ui.address.weixin.adpter.AddressSharedPre;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.HeadIconLoader;

import java.io.Serializable;
import java.util.List;

@NotProguard
public class DeptItem extends GenericContactItem implements Serializable {
    /**
     * Framework id reused as a distinct int for FastAdapter's view-type lookup.
     */
    public static final int VIEW_TYPE = android.R.id.text2;

    public int employeeQuantity;

    public boolean isEnterprise;
    /**
     * Held on the item so that onLoadingStop can dismiss the dialog that onLoadingStart created
     * for the same request.
     */
    LoadingDialog mDialogLoading;

    public DeptItem(WeixinInfo part) {
        super(part);
        // "1".equals treats a null parent id as not an enterprise.
        isEnterprise = "1".equals(part.getParentId());
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public int layoutRes() {
        return R.layout.weixin_address_dept_item;
    }

    @Override
    public int viewType() {
        return VIEW_TYPE;
    }

    @Override
    public void view(GenericContactItem.ViewHolder holder, List payloads) {
        super.view(holder, payloads);

        String id = data.getId();
        // The count comes from AddressSharedPre keyed by department id, and a count of zero hides
        // the group image.
        employeeQuantity = new AddressSharedPre(holder.itemView.getContext()).getCount(id);

        if (employeeQuantity == 0) {
            holder.groupImage.setVisibility(View.GONE);
        }else {
            holder.groupImage.setVisibility(View.VISIBLE);
        }

        // Only the top-level entry of the company the user is logged into gets the management
        // button, and there the button replaces the group image.
        if(LoginUtil.getCorpID().equals(data.getCorpId()) && "1".equals(data.getParentId())){
            holder.manageButton.setVisibility(View.VISIBLE);
            holder.groupImage.setVisibility(View.GONE);
            holder.manageButton.setOnClickListener(v -> {
                // Request type 5 and the login name are passed to CommonReq, and on success the
                // returned URL and name are handed to UnifiedBrowserActivity with the hideRight
                // extra set.
                CommonReq.getInstance(holder.itemView.getContext()).reqH5SSOToken(5,LoginUtil.getLN(), new CommonReq.ResultCallbackMore() {
                    @Override
                    public void onLoadingStart() {
                        mDialogLoading = new LoadingDialog(holder.itemView.getContext(), R.style.dialogNeed,
                                holder.itemView.getContext().getString(R.string.loading_please_wait));
                        mDialogLoading.show();
                    }

                    @Override
                    public void onSuccess(int type, String url, String name) {
                        Intent intent = new Intent(holder.itemView.getContext(), UnifiedBrowserActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("app_name", name);
                        intent.putExtra("hideRight", true);
                        holder.itemView.getContext().startActivity(intent);
                    }

                    // The toast is posted through runOnUiThread, so the row's context must be an
                    // Activity or the cast fails with ClassCastException.
                    @Override
                    public void onError(int statusCode) {
                        ((Activity) holder.itemView.getContext()).runOnUiThread(() -> Toast.makeText(holder.itemView.getContext(), "请求失败！", Toast.LENGTH_SHORT).show());
                    }

                    @Override
                    public void onLoadingStop() {
                        if (mDialogLoading != null && mDialogLoading.isShowing()) {
                            mDialogLoading.dismiss();
                        }
                    }

                });
            });
        }else{
            // The listener must be cleared because the holder may be recycled from a top-level row
            // that had one.
            holder.manageButton.setVisibility(View.GONE);
            holder.manageButton.setOnClickListener(null);
            holder.groupImage.setVisibility(View.VISIBLE);
        }
        // The badge shows only for enterprise rows whose corp id appears in the logged-in user's
        // company list, and isInternet() picks between the two badge drawables.
        EnterpriseInfo info = findEnterpriseInfo(data.getCorpId());
        if(isEnterprise && info != null){
            holder.authBadge.setVisibility(View.VISIBLE);
            if(info.isInternet())
                holder.authBadge.setImageResource(R.drawable.m_false);
            else
                holder.authBadge.setImageResource(R.drawable.m_true);
        }else{
            holder.authBadge.setVisibility(View.GONE);
        }
        holder.groupName.setText(data.getMemberName());

        // Highlighting must follow setText, because it spans the first match inside the text
        // already set.
        if (!Nulls.isNullOrEmpty(highlight))
            holder.groupName.setHighlightText(highlight);

        updateIcon(holder.iconImage);
    }

    private void updateIcon(ImageView iconImage) {
        if (isEnterprise) {
            String corpUrl = CorpCustomModel.getInstance().getCorpUrl(data.getCorpId());
            if (Nulls.isNullOrEmpty(corpUrl)) {
                iconImage.setImageResource(R.drawable.icon_td);
            } else {
                HeadIconLoader.getInstance().loadWithDefault(R.drawable.icon_td, corpUrl, iconImage);
            }
        } else {
            if (getClass().getSimpleName().equals(AddressDeptItem.class.getSimpleName())) {
                return;
            }

            String coutsomUrl = CorpCustomModel.getInstance().getDeptUrl(data.getCorpId());
            if (Nulls.isNullOrEmpty(coutsomUrl)) {
                iconImage.setImageResource(R.drawable.per_depart_icon);
            } else {
                HeadIconLoader.getInstance().loadWithDefault(R.drawable.per_depart_icon, coutsomUrl, iconImage);
            }
        }
    }

    /** The logged-in user's company entry for corpId, or null. */
    private static EnterpriseInfo findEnterpriseInfo(String corpId) {
        // Linear scan that returns the first entry with an equal corp id; a null list also yields
        // null.
        List<EnterpriseInfo> infos = LoginUtil.parseEnterpriseInfo(null);
        if (infos != null) {
            for (EnterpriseInfo info : infos) {
                if (info.getCorpId().equals(corpId)) {
                    return info;
                }
            }
        }
        return null;
    }
}
