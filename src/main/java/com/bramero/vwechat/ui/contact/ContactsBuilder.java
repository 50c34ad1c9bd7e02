package com.bramero.vwechat.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.util.Nulls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Collects options for the contact picker and hands a configured ContactsPresenter to
 * ContactsActivity.
 */
public class ContactsBuilder
{
    /**
     * Static, so preset contacts are shared by all builders, and every new builder clears them.
     */
    public static List presetContacts = new ArrayList();
    public ChatEntity chatEntity;
    public ContactCallback callback;
    public ContactConfirmButtonStyle confirmButtonStyle;
    private Map extras;
    public int flags = 0;
    public ContactsItemProvider itemProvider;
    public String keyword;
    public List presetSelected = new ArrayList();
    private boolean showQueryButton = false;
    public List selectedMembers = new ArrayList();
    public String tag;
    public String title;

    public ContactsBuilder()
    {
        // Resets the shared presets, so a builder must be constructed before setPresetContacts is
        // called on it.
        if (this.selectedMembers != null)
            this.selectedMembers.clear();
        if (presetContacts != null)
            presetContacts.clear();
        if (this.presetSelected != null)
            this.presetSelected.clear();
    }

    public static RecyclerView.ItemDecoration createDivider(Context paramContext)
    {
        return new RecyclerViewDivider(paramContext).setDividerColor(Color.parseColor("#EEEEEE"));
    }

    public static void startSearch(Context paramContext, String paramString)
    {
        // 16 (0x10) is one of the three display-mode bits that launch checks.
        new ContactsBuilder().addFlag(16).setTag("search_history_contacts").setKeyword(paramString).start(paramContext);
    }

    public ContactsBuilder addFlag(int paramInt)
    {
        this.flags |= paramInt;
        return this;
    }

    public Object getExtra(String paramString)
    {
        return this.extras == null ? null : this.extras.get(paramString);
    }

    public void launch(Context paramContext, List paramList)
    {
        int i = this.flags;
        ContactsPresenter localContactsPresenter = new ContactsPresenter();
        // Preset contacts switch the picker to showing only the selected ones
        if (!Nulls.isEmptyCollection(presetContacts))
        {
            // Clears bits 0x4 and 0x10 and sets 0x8. Example: 0x15 becomes 0x09.
            i = 0xFFFFFFEB & i | 0x8;
            localContactsPresenter.setSourceInfos(presetContacts);
        }
        // When none of the mode bits 0x4, 0x8 or 0x10 is set, 0x4 is used as the default.
        if (((i & 0x4) == 0) && ((i & 0x8) == 0) && ((i & 0x10) == 0))
            i |= 4;
        localContactsPresenter.setMode(i);
        if (!Nulls.isNullOrEmpty(this.title))
            localContactsPresenter.setTitle(this.title);
        if (this.confirmButtonStyle != null)
            localContactsPresenter.setConfirmButtonStyle(this.confirmButtonStyle);
        if (!Nulls.isNullOrEmpty(this.keyword))
            localContactsPresenter.setDeptId(this.keyword);
        List localList = new ArrayList();
        // With flag 0x8000, preset selections are both excluded and preselected, and
        // selectedMembers is discarded.
        if (((i & 0x8000) != 0) && (!Nulls.isEmptyCollection(this.presetSelected)))
        {
            localContactsPresenter.setExcludedIds(this.presetSelected);
            localList.addAll(this.presetSelected);
            this.selectedMembers.clear();
        }
        // Flags 0x1 or 0x2 merge the given list with selectedMembers. The LinkedHashSet drops
        // duplicates but keeps first-seen order, and it runs only when selectedMembers is
        // non-empty.
        if ((((i & 0x1) != 0) || ((i & 0x2) != 0))
                && ((!Nulls.isEmptyCollection(this.selectedMembers)) || (!Nulls.isEmptyCollection(paramList))))
        {
            if (!Nulls.isEmptyCollection(paramList))
                localList.addAll(paramList);
            if (!Nulls.isEmptyCollection(this.selectedMembers))
            {
                localList.addAll(this.selectedMembers);
                LinkedHashSet localLinkedHashSet = new LinkedHashSet(localList);
                localList = new ArrayList(localLinkedHashSet);
            }
        }
        // Keeps the current member out of the preselected ids. List.remove drops only the first
        // match.
        localList.remove(LoginUtil.getMemberID(VWeChatApplication.getApplication()));
        localContactsPresenter.setSelectedIds(localList);
        if (this.itemProvider != null)
            localContactsPresenter.setItemProvider(this.itemProvider);
        if (this.callback != null)
            localContactsPresenter.setCallback(this.callback);
        if (getExtra("ForceSeaech") != null)
        {
            localContactsPresenter.setDirty(true);
            try
            {
                // A missing or non-Boolean show_voice extra throws, and the catch then makes the
                // list unselectable.
                localContactsPresenter.setSelectable(((Boolean)getExtra("show_voice")).booleanValue());
            }
            catch (Exception localException)
            {
                localContactsPresenter.setSelectable(false);
            }
        }
        localContactsPresenter.setSearchText(this.tag);
        // The presenter travels through a static setter rather than the intent, so it must be set
        // before the activity starts.
        ContactsActivity.setPresenter(localContactsPresenter);
        Intent localIntent = new Intent(paramContext, ContactsActivity.class);
        if (this.showQueryButton)
            localIntent.putExtra("is_show_query_btn", true);
        paramContext.startActivity(localIntent);
    }

    public ContactsBuilder putExtra(String paramString, Object paramObject)
    {
        if (this.extras == null)
            this.extras = new HashMap();
        this.extras.put(paramString, paramObject);
        return this;
    }

    public ContactsBuilder setCallback(ContactCallback paramContactCallback)
    {
        this.callback = paramContactCallback;
        return this;
    }

    public ContactsBuilder setChatEntity(ChatEntity paramChatEntity)
    {
        this.chatEntity = paramChatEntity;
        return this;
    }

    public ContactsBuilder setConfirmButtonStyle(ContactConfirmButtonStyle paramContactConfirmButtonStyle)
    {
        this.confirmButtonStyle = paramContactConfirmButtonStyle;
        return this;
    }

    public ContactsBuilder setItemProvider(ContactsItemProvider paramContactsItemProvider)
    {
        this.itemProvider = paramContactsItemProvider;
        return this;
    }

    public ContactsBuilder setKeyword(String paramString)
    {
        this.keyword = paramString;
        return this;
    }

    public ContactsBuilder setPresetContacts(List paramList)
    {
        // A null list clears the presets.
        if (paramList == null)
            paramList = new ArrayList();
        if (presetContacts == null)
            presetContacts = new ArrayList();
        presetContacts.clear();
        presetContacts.addAll(paramList);
        return this;
    }

    public ContactsBuilder setPresetSelected(List paramList)
    {
        if (paramList == null)
            paramList = new ArrayList();
        if (this.presetSelected == null)
            this.presetSelected = new ArrayList();
        this.presetSelected.clear();
        this.presetSelected.addAll(paramList);
        return this;
    }

    public ContactsBuilder setSelectedMembers(List paramList)
    {
        if (paramList == null)
            paramList = new ArrayList();
        if (this.selectedMembers == null)
            this.selectedMembers = new ArrayList();
        this.selectedMembers.clear();
        this.selectedMembers.addAll(paramList);
        return this;
    }

    public ContactsBuilder setTag(String paramString)
    {
        this.tag = paramString;
        return this;
    }

    public ContactsBuilder setTitle(String paramString)
    {
        this.title = paramString;
        return this;
    }

    public void start(Context paramContext)
    {
        // Flag 0x1000 hands the whole builder to ContactWithGeneralActivity, and launch is not
        // called from here.
        if ((this.flags & 0x1000) != 0)
            ContactWithGeneralActivity.start(paramContext, this);
        else
            launch(paramContext, null);
    }
}
