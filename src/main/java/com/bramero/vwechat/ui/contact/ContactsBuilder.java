/*
 * Fluent builder that collects picker options and turns them into a configured ContactsPresenter
 * before opening ContactsActivity. The options include flags, title, keyword, preset and selected
 * member lists, a callback, an item provider and extras. start sends builders with flag 0x1000 to
 * ContactWithGeneralActivity and otherwise calls launch directly. presetContacts is static, so
 * each new builder clears the list shared by all builders, and the last setPresetContacts call
 * wins. The presenter reaches the activity through a static setter on ContactsActivity, not
 * through the intent.
 */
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

public class ContactsBuilder
{
    /**
     * This list is shared by every builder. The constructor and setPresetContacts both clear it.
     */
    public static List presetContacts = new ArrayList();
    public ChatEntity chatEntity;
    public ContactCallback callback;
    public ContactConfirmButtonStyle confirmButtonStyle;
    private Map extras;
    /**
     * Bit mask built with addFlag. launch reads bits 0x1, 0x2, 0x4, 0x8, 0x10 and 0x8000, and
     * start reads 0x1000.
     */
    public int flags = 0;
    public ContactsItemProvider itemProvider;
    public String keyword;
    public List presetSelected = new ArrayList();
    private boolean showQueryButton = false;
    public List selectedMembers = new ArrayList();
    public String tag;
    public String title;

    /**
     * The instance lists are new and already empty. The clearing that matters is the static
     * presetContacts left over from an earlier builder.
     */
    public ContactsBuilder()
    {
        if (this.selectedMembers != null)
            this.selectedMembers.clear();
        if (presetContacts != null)
            presetContacts.clear();
        if (this.presetSelected != null)
            this.presetSelected.clear();
    }

    public static RecyclerView.ItemDecoration createDivider(Context context)
    {
        // The divider is a light gray line for the contact lists.
        return new RecyclerViewDivider(context).setDividerColor(Color.parseColor("#EEEEEE"));
    }

    public static void startSearch(Context context, String keyword)
    {
        // Flag 16 is 0x10, one of the three mode bits, so launch adds no default mode. The tag is
        // later passed on as the search text.
        new ContactsBuilder().addFlag(16).setTag("search_history_contacts").setKeyword(keyword).start(context);
    }

    public ContactsBuilder addFlag(int flag)
    {
        // Flags only accumulate. No method in this builder clears a bit.
        this.flags |= flag;
        return this;
    }

    public Object getExtra(String key)
    {
        return this.extras == null ? null : this.extras.get(key);
    }

    public void launch(Context context, List extraSelected)
    {
        int i = this.flags;
        ContactsPresenter presenter = new ContactsPresenter();
        // Preset contacts switch the picker to showing only the selected ones
        if (!Nulls.isEmptyCollection(presetContacts))
        {
            // The mask 0xFFFFFFEB clears bits 0x4 and 0x10, and then 0x8 is set. For example,
            // flags 0x15 become 0x9.
            i = 0xFFFFFFEB & i | 0x8;
            presenter.setSourceInfos(presetContacts);
        }
        // If none of 0x4, 0x8 or 0x10 is set, mode 0x4 is the default. For example, flags 0x1
        // become 0x5.
        if (((i & 0x4) == 0) && ((i & 0x8) == 0) && ((i & 0x10) == 0))
            i |= 4;
        presenter.setMode(i);
        if (!Nulls.isNullOrEmpty(this.title))
            presenter.setTitle(this.title);
        if (this.confirmButtonStyle != null)
            presenter.setConfirmButtonStyle(this.confirmButtonStyle);
        // The keyword is handed to the presenter as a department ID.
        if (!Nulls.isNullOrEmpty(this.keyword))
            presenter.setDeptId(this.keyword);
        List selectedIds = new ArrayList();
        // With bit 0x8000, the preset IDs are both excluded and selected, and the selectedMembers
        // list is dropped.
        if (((i & 0x8000) != 0) && (!Nulls.isEmptyCollection(this.presetSelected)))
        {
            presenter.setExcludedIds(this.presetSelected);
            selectedIds.addAll(this.presetSelected);
            this.selectedMembers.clear();
        }
        // Earlier selections are merged only when bit 0x1 or 0x2 is set.
        if ((((i & 0x1) != 0) || ((i & 0x2) != 0))
                && ((!Nulls.isEmptyCollection(this.selectedMembers)) || (!Nulls.isEmptyCollection(extraSelected))))
        {
            if (!Nulls.isEmptyCollection(extraSelected))
                selectedIds.addAll(extraSelected);
            if (!Nulls.isEmptyCollection(this.selectedMembers))
            {
                selectedIds.addAll(this.selectedMembers);
                // Duplicates are removed in first-seen order. For example, [a, b] and [b, c] give
                // [a, b, c]. This happens only when selectedMembers is non-empty, so extraSelected
                // alone is not deduplicated.
                LinkedHashSet uniqueIds = new LinkedHashSet(selectedIds);
                selectedIds = new ArrayList(uniqueIds);
            }
        }
        // List.remove removes only the first occurrence of the current member's ID.
        selectedIds.remove(LoginUtil.getMemberID(VWeChatApplication.getApplication()));
        presenter.setSelectedIds(selectedIds);
        if (this.itemProvider != null)
            presenter.setItemProvider(this.itemProvider);
        if (this.callback != null)
            presenter.setCallback(this.callback);
        // When "show_voice" is missing or is not a Boolean, the cast or unboxing throws and
        // selectable falls back to false.
        if (getExtra("ForceSeaech") != null)
        {
            presenter.setDirty(true);
            try
            {
                presenter.setSelectable(((Boolean)getExtra("show_voice")).booleanValue());
            }
            catch (Exception e)
            {
                presenter.setSelectable(false);
            }
        }
        // The tag, not the keyword, becomes the presenter's search text.
        presenter.setSearchText(this.tag);
        // The presenter is stored statically before the intent is sent, so the activity can pick
        // it up when it starts.
        ContactsActivity.setPresenter(presenter);
        Intent intent = new Intent(context, ContactsActivity.class);
        if (this.showQueryButton)
            intent.putExtra("is_show_query_btn", true);
        context.startActivity(intent);
    }

    public ContactsBuilder putExtra(String key, Object value)
    {
        // The extras map is created lazily. getExtra returns null while the map is absent.
        if (this.extras == null)
            this.extras = new HashMap();
        this.extras.put(key, value);
        return this;
    }

    public ContactsBuilder setCallback(ContactCallback callback)
    {
        this.callback = callback;
        return this;
    }

    public ContactsBuilder setChatEntity(ChatEntity chatEntity)
    {
        this.chatEntity = chatEntity;
        return this;
    }

    public ContactsBuilder setConfirmButtonStyle(ContactConfirmButtonStyle confirmButtonStyle)
    {
        this.confirmButtonStyle = confirmButtonStyle;
        return this;
    }

    public ContactsBuilder setItemProvider(ContactsItemProvider itemProvider)
    {
        this.itemProvider = itemProvider;
        return this;
    }

    public ContactsBuilder setKeyword(String keyword)
    {
        this.keyword = keyword;
        return this;
    }

    public ContactsBuilder setPresetContacts(List contacts)
    {
        // A null argument is treated as an empty list. The contents are copied into the static
        // list, so later changes to the caller's list are not seen.
        if (contacts == null)
            contacts = new ArrayList();
        if (presetContacts == null)
            presetContacts = new ArrayList();
        presetContacts.clear();
        presetContacts.addAll(contacts);
        return this;
    }

    public ContactsBuilder setPresetSelected(List selected)
    {
        // A null argument empties the preset selection. The elements are copied rather than
        // keeping the caller's list.
        if (selected == null)
            selected = new ArrayList();
        if (this.presetSelected == null)
            this.presetSelected = new ArrayList();
        this.presetSelected.clear();
        this.presetSelected.addAll(selected);
        return this;
    }

    public ContactsBuilder setSelectedMembers(List members)
    {
        // A null argument clears the selection. The elements are copied into the builder's own
        // list.
        if (members == null)
            members = new ArrayList();
        if (this.selectedMembers == null)
            this.selectedMembers = new ArrayList();
        this.selectedMembers.clear();
        this.selectedMembers.addAll(members);
        return this;
    }

    public ContactsBuilder setTag(String tag)
    {
        this.tag = tag;
        return this;
    }

    public ContactsBuilder setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public void start(Context context)
    {
        // Flag 0x1000 hands the whole builder to ContactWithGeneralActivity. Every other case
        // launches the picker directly with no extra selection.
        if ((this.flags & 0x1000) != 0)
            ContactWithGeneralActivity.start(context, this);
        else
            launch(context, null);
    }
}
