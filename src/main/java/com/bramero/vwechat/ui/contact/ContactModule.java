/*
 * Process-wide singleton that holds the contact directory as a tree of ContactItem nodes, a file
 * cache per member, and a flat list of members used for search. refreshAsync rebuilds the tree on
 * a background thread from WeixinService and swaps it in under the instance lock. It then writes
 * the tree as nested JSON to a file named by the member ID and regenerates the search list.
 * getTree falls back to that file while the in-memory tree holds only its root, and getSearchItems
 * builds the list on first demand. A static AtomicBoolean lets only one refresh run at a time.
 */
package com.bramero.vwechat.ui.contact;

import android.content.Context;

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

public final class ContactModule
{
    /**
     * Set while a refresh runs. It is checked both before queueing and again under its own monitor
     * inside the task.
     */
    private static final AtomicBoolean syncing = new AtomicBoolean(false);
    private static final ContactModule instance = new ContactModule();
    /**
     * Flat list of SearchContactItem entries. It is cleared and refilled in place, so callers that
     * keep the returned reference see every rebuild.
     */
    private final List searchItems = new ArrayList();
    private final WeixinService weixinService = new WeixinService();
    /**
     * Two threads can pick up queued refreshes, but the syncing check makes any second task return
     * at once.
     */
    private final ExecutorService syncExecutor = Executors.newFixedThreadPool(2);
    /**
     * The root always carries null data, so a size of 1 means the tree has no contacts.
     */
    private TreeNode<ContactItem> tree = new ArrayMultiTreeNode<>(null);

    private ContactModule()
    {
    }

    // Recursively loads corporations and departments below the given node
    private void loadChildren(TreeNode<ContactItem> node)
    {
        String parentId;
        // The root has no item, which makes it load the top-level corporations.
        if (node.data() == null)
            parentId = null;
        else
            parentId = node.data().data.getId();
        // A null or empty ID lists the corporations; any other ID lists the entries under that ID.
        List<WeixinInfo> infos = Nulls.isNullOrEmpty(parentId)
                ? this.weixinService.getCorps(VWeChatApplication.getApplication())
                : this.weixinService.getWeixinAdressByEnterId(parentId, VWeChatApplication.getApplication());
        for (WeixinInfo info : infos)
        {
            // Entries without an ID are skipped. If one were kept with type 0, its empty ID would
            // reload the corporations and the recursion would never end.
            if ((info == null) || (Nulls.isNullOrEmpty(info.getId())))
                continue;
            ArrayMultiTreeNode<ContactItem> child = new ArrayMultiTreeNode<>(new ContactItem(info));
            node.add(child);
            // Only type 0 entries are expanded. Other types, including the type 1 members
            // collected for search, stay leaves.
            if (info.getType() == 0)
                loadChildren(child);
        }
    }

    /**
     * Reads one {"node": item, "nodes": [...]} object. The two readString calls consume the keys,
     * so the keys must come in the order writeNode writes them.
     */
    private TreeNode<ContactItem> readNode(JSONReader reader)
    {
        reader.startObject();
        reader.readString();
        ContactItem item = reader.readObject(ContactItem.class);
        reader.readString();
        TreeNode<ContactItem> node = new ArrayMultiTreeNode<>(item);
        for (TreeNode<ContactItem> child : readNodes(reader))
        {
            node.add(child);
        }
        reader.endObject();
        return node;
    }

    private Collection<TreeNode<ContactItem>> readNodes(JSONReader reader)
    {
        Collection<TreeNode<ContactItem>> nodes = new ArrayList<>();
        // Each array element is a full node object that readNode parses recursively, which
        // rebuilds the whole subtree.
        reader.startArray();
        while (reader.hasNext())
            nodes.add(readNode(reader));
        reader.endArray();
        return nodes;
    }

    // Reads the cached contact tree of the current member; null if it cannot be opened
    private TreeNode<ContactItem> readTreeFromFile()
    {
        JSONReader reader = null;
        try
        {
            // The file is named after the member ID. A missing file, as on first use, throws an
            // IOException and yields null, so getTree keeps the current tree.
            reader = new JSONReader(new InputStreamReader(VWeChatApplication.getApplication().openFileInput(LoginUtil.getMemberID())));
            return readNode(reader);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (reader != null)
                reader.close();
        }
    }

    // Collects every member (type 1) of the tree as a search item
    private synchronized void rebuildSearchItems()
    {
        // The list is cleared first, so entries from a replaced tree never survive a rebuild.
        this.searchItems.clear();
        System.currentTimeMillis();
        this.tree.traversePreOrder(new TraversalAction<TreeNode<ContactItem>>()
        {
            @Override
            public boolean isCompleted()
            {
                // Returning false means the traversal never stops early and visits every node.
                return false;
            }

            @Override
            public void perform(TreeNode<ContactItem> node)
            {
                ContactItem item = node.data();
                // The root, items without data, and every non-member type are skipped.
                if ((item == null) || (item.data == null) || (item.data.getType() != 1))
                    return;
                GenericContactItem searchItem = new SearchContactItem(item.data);
                // sortField is copied so search results sort the same way as the tree.
                searchItem.sortField = item.sortField;
                ContactModule.this.searchItems.add(searchItem);
            }
        });
    }

    private void saveTreeToFile(TreeNode<ContactItem> root)
    {
        // A tree with only its root is never written, so an empty load cannot overwrite an earlier
        // good cache.
        if ((root == null) || (root.size() <= 1L))
            return;
        JSONWriter writer = null;
        try
        {
            // MODE_PRIVATE replaces the file rather than appending to it.
            writer = new JSONWriter(new OutputStreamWriter(VWeChatApplication.getApplication().openFileOutput(LoginUtil.getMemberID(), Context.MODE_PRIVATE), StandardCharsets.UTF_8));
            writeNode(root, writer);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private void writeNode(TreeNode<ContactItem> node, JSONWriter writer)
    {
        if (node == null)
            return;
        writer.startObject();
        // The key names and their order must match what readNode consumes.
        writer.writeKey("node");
        writer.writeValue(node.data());
        // The "nodes" array is written even when it is empty, because readNodes always expects an
        // array after the item.
        writeSubnodes(node.subtrees(), writer);
        writer.endObject();
    }

    private void writeSubnodes(Collection<? extends TreeNode<ContactItem>> subtrees, JSONWriter writer)
    {
        writer.writeKey("nodes");
        writer.startArray();
        for (TreeNode<ContactItem> child : subtrees)
        {
            writeNode(child, writer);
        }
        writer.endArray();
    }

    public static ContactModule getInstance()
    {
        return instance;
    }

    public synchronized List getSearchItems()
    {
        // When the tree has no members, the list stays empty, and the tree load and rebuild are
        // repeated on every call.
        if (Nulls.isEmptyCollection(this.searchItems))
        {
            // getTree is called first so that a tree cached in the file is in place before the
            // traversal.
            getTree();
            rebuildSearchItems();
        }
        return this.searchItems;
    }

    public synchronized TreeNode<ContactItem> getTree()
    {
        // A root-only tree counts as unloaded and triggers a read of the cached file.
        if ((this.tree == null) || (this.tree.size() <= 1L))
        {
            TreeNode<ContactItem> cached = readTreeFromFile();
            // A cached file that is missing or root-only leaves the current tree untouched.
            if ((cached != null) && (cached.size() > 1L))
            {
                this.tree.clear();
                this.tree = cached;
            }
        }
        // This can still be a root-only tree when neither a refresh nor the file has supplied
        // contacts.
        return this.tree;
    }

    // Reloads the contact tree in the background, caches it and rebuilds the search items
    public void refreshAsync()
    {
        // This fast check avoids queueing a task while a refresh is already running.
        if (syncing.get())
            return;
        this.syncExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // The check and set happen under one monitor, so two queued tasks on the
                // two-thread pool cannot both start.
                synchronized (syncing)
                {
                    if (syncing.get())
                        return;
                    syncing.set(true);
                }
                try
                {
                    // The tree is built in a fresh root, so readers keep the old tree until the
                    // swap.
                    TreeNode<ContactItem> loadedTree = new ArrayMultiTreeNode<>(null);
                    loadChildren(loadedTree);
                    // The swap takes the same instance lock that getTree and getSearchItems hold.
                    synchronized (ContactModule.this)
                    {
                        tree = loadedTree;
                    }
                    saveTreeToFile(loadedTree);
                    // The rebuild runs after the swap, so the search list reflects the new tree.
                    rebuildSearchItems();
                }
                catch (Exception e)
                {
                    // If loading fails before the swap, the previous tree and search list stay in
                    // use.
                    e.printStackTrace();
                }
                finally
                {
                    // The flag is cleared in finally, so a failed refresh does not block later
                    // ones.
                    syncing.set(false);
                }
            }
        });
    }
}
