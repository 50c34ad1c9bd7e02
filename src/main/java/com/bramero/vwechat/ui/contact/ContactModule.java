package com.bramero.vwechat.ui.contact;

import com.alibaba.fastjson.JSONReader;
import com.alibaba.fastjson.JSONWriter;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.util.Nulls;
import com.scalified.tree.TraversalAction;
import com.scalified.tree.TreeNode;
import com.scalified.tree.multinode.ArrayMultiTreeNode;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide holder of the contact tree and its flattened member list for search. The tree is
 * cached in a private file per member.
 */
public final class ContactModule
{
    /**
     * Shared guard so that only one reload runs at a time, even though the executor has two
     * threads.
     */
    private static final AtomicBoolean syncing = new AtomicBoolean(false);
    private static final ContactModule instance = new ContactModule();
    private final List searchItems = new ArrayList();
    private final WeixinService weixinService = new WeixinService();
    private final ExecutorService syncExecutor = Executors.newFixedThreadPool(2);
    /**
     * The root has null data. Throughout this class, a tree of size 1 or less counts as empty.
     */
    private TreeNode<ContactItem> tree = new ArrayMultiTreeNode<>(null);

    private ContactModule()
    {
    }

    // Recursively loads corporations and departments below the given node
    private void loadChildren(TreeNode<ContactItem> paramTreeNode)
    {
        String str;
        if (paramTreeNode.data() == null)
            str = null;
        else
            str = paramTreeNode.data().data.getId();
        // A missing or empty id means the root, so corporations are fetched. Otherwise the entries
        // under that id are fetched.
        List<WeixinInfo> localList = Nulls.isNullOrEmpty(str)
                ? this.weixinService.getCorps(VWeChatApplication.getApplication())
                : this.weixinService.getWeixinAdressByEnterId(str, VWeChatApplication.getApplication());
        for (WeixinInfo localWeixinInfo : localList)
        {
            if ((localWeixinInfo == null) || (Nulls.isNullOrEmpty(localWeixinInfo.getId())))
                continue;
            ArrayMultiTreeNode<ContactItem> localArrayMultiTreeNode = new ArrayMultiTreeNode<>(new ContactItem(localWeixinInfo));
            paramTreeNode.add(localArrayMultiTreeNode);
            // Only type 0 entries are expanded; all others stay leaves. Recursion depth follows
            // the depth of the hierarchy.
            if (localWeixinInfo.getType() == 0)
                loadChildren(localArrayMultiTreeNode);
        }
    }

    /**
     * Mirrors writeNode: an object holding the item, followed by the array of its children.
     */
    private TreeNode<ContactItem> readNode(JSONReader paramJSONReader)
    {
        paramJSONReader.startObject();
        paramJSONReader.readString();
        ContactItem localContactItem = paramJSONReader.readObject(ContactItem.class);
        paramJSONReader.readString();
        TreeNode<ContactItem> localArrayMultiTreeNode = new ArrayMultiTreeNode<>(localContactItem);
        for (TreeNode<ContactItem> localTreeNode : readNodes(paramJSONReader))
        {
            localArrayMultiTreeNode.add(localTreeNode);
        }
        paramJSONReader.endObject();
        return localArrayMultiTreeNode;
    }

    private Collection<TreeNode<ContactItem>> readNodes(JSONReader paramJSONReader)
    {
        Collection<TreeNode<ContactItem>> localArrayList = new ArrayList<>();
        paramJSONReader.startArray();
        while (paramJSONReader.hasNext())
            localArrayList.add(readNode(paramJSONReader));
        paramJSONReader.endArray();
        return localArrayList;
    }

    // Reads the cached contact tree of the current member; null if it cannot be opened
    private TreeNode<ContactItem> readTreeFromFile()
    {
        JSONReader localJSONReader = null;
        try
        {
            // The file is named after the member id, so each logged-in member has a separate
            // cache. A missing file throws FileNotFoundException, which leads to null.
            localJSONReader = new JSONReader(new InputStreamReader(VWeChatApplication.getApplication().openFileInput(LoginUtil.getMemberID())));
            return readNode(localJSONReader);
        }
        catch (IOException localIOException)
        {
            localIOException.printStackTrace();
            return null;
        }
        finally
        {
            if (localJSONReader != null)
                localJSONReader.close();
        }
    }

    // Collects every member (type 1) of the tree as a search item
    private synchronized void rebuildSearchItems()
    {
        // Cleared first, so a rebuild replaces the list instead of appending to it.
        this.searchItems.clear();
        System.currentTimeMillis();
        this.tree.traversePreOrder(new TraversalAction<TreeNode<ContactItem>>()
        {
            @Override
            public boolean isCompleted()
            {
                // Never stops early, so the whole tree is walked.
                return false;
            }

            @Override
            public void perform(TreeNode<ContactItem> paramAnonymousTreeNode)
            {
                ContactItem localContactItem1 = paramAnonymousTreeNode.data();
                if ((localContactItem1 == null) || (localContactItem1.data == null) || (localContactItem1.data.getType() != 1))
                    return;
                // sortField is copied so that search results sort the same way as the tree
                // entries.
                GenericContactItem localContactItem2 = new SearchContactItem(localContactItem1.data);
                localContactItem2.sortField = localContactItem1.sortField;
                ContactModule.this.searchItems.add(localContactItem2);
            }
        });
    }

    private void saveTreeToFile(TreeNode<ContactItem> paramTreeNode)
    {
        // A root-only tree is not written, so an empty load never overwrites an existing cache.
        if ((paramTreeNode == null) || (paramTreeNode.size() <= 1L))
            return;
        JSONWriter localJSONWriter = null;
        try
        {
            // Mode 0 is Context.MODE_PRIVATE, which replaces the file rather than appending to it.
            localJSONWriter = new JSONWriter(new OutputStreamWriter(VWeChatApplication.getApplication().openFileOutput(LoginUtil.getMemberID(), 0), StandardCharsets.UTF_8));
            writeNode(paramTreeNode, localJSONWriter);
        }
        catch (IOException localIOException)
        {
            localIOException.printStackTrace();
        }
        finally
        {
            if (localJSONWriter != null)
            {
                try
                {
                    localJSONWriter.close();
                }
                catch (IOException localIOException1)
                {
                    localIOException1.printStackTrace();
                }
            }
        }
    }

    private void writeNode(TreeNode<ContactItem> paramTreeNode, JSONWriter paramJSONWriter)
    {
        if (paramTreeNode == null)
            return;
        paramJSONWriter.startObject();
        paramJSONWriter.writeKey("node");
        paramJSONWriter.writeValue(paramTreeNode.data());
        writeSubnodes(paramTreeNode.subtrees(), paramJSONWriter);
        paramJSONWriter.endObject();
    }

    private void writeSubnodes(Collection<? extends TreeNode<ContactItem>> paramCollection, JSONWriter paramJSONWriter)
    {
        paramJSONWriter.writeKey("nodes");
        paramJSONWriter.startArray();
        for (TreeNode<ContactItem> localTreeNode : paramCollection)
        {
            writeNode(localTreeNode, paramJSONWriter);
        }
        paramJSONWriter.endArray();
    }

    public static ContactModule getInstance()
    {
        return instance;
    }

    public synchronized List getSearchItems()
    {
        // Built lazily. If the tree is still empty the list stays empty, and the next call tries
        // again.
        if (Nulls.isEmptyCollection(this.searchItems))
        {
            getTree();
            rebuildSearchItems();
        }
        return this.searchItems;
    }

    public synchronized TreeNode<ContactItem> getTree()
    {
        // Reads the disk cache only while the in-memory tree holds nothing but the root.
        if ((this.tree == null) || (this.tree.size() <= 1L))
        {
            TreeNode<ContactItem> localTreeNode = readTreeFromFile();
            if ((localTreeNode != null) && (localTreeNode.size() > 1L))
            {
                this.tree.clear();
                this.tree = localTreeNode;
            }
        }
        return this.tree;
    }

    // Reloads the contact tree in the background, caches it and rebuilds the search items
    public void refreshAsync()
    {
        // Cheap early exit. The synchronized check inside the task is what actually prevents
        // overlapping runs.
        if (syncing.get())
            return;
        this.syncExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (syncing)
                {
                    if (syncing.get())
                        return;
                    syncing.set(true);
                }
                try
                {
                    // The order matters. The tree must be loaded before it is saved, and before
                    // the search items are rebuilt from it.
                    TreeNode<ContactItem> localTree = new ArrayMultiTreeNode<>(null);
                    loadChildren(localTree);
                    synchronized (ContactModule.this)
                    {
                        tree = localTree;
                    }
                    saveTreeToFile(localTree);
                    rebuildSearchItems();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Always reset, so that a failed load does not block later refreshes.
                    syncing.set(false);
                }
            }
        });
    }
}
