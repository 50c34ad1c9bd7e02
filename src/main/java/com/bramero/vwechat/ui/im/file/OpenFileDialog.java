/*
 * Builds an AlertDialog holding a ListView that browses the file system, starting at external
 * storage. A Runnable refills one shared name list from the current folder and retitles the dialog
 * with its path. A click on a folder or on .. moves there and refills; a click on a file dismisses
 * the dialog and passes a Bundle with the file's path, name and length to the callback.
 */
package com.bramero.vwechat.ui.im.file;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A dialog that walks the storage folders and picks one file of the suffixes given (".a;.b;"); the
 * choice goes to the callback as "path", "name" and "length".
 */
public class OpenFileDialog {
    public static final String ROOT = "/";
    private static final String PARENT = "..";

    public static Dialog createDialog(final Context context, final String title, final CallbackBundle callback,
                                      final String suffix, Map images) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).create();
        final List<String> names = new ArrayList<String>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names);
        // A one-element array, because anonymous classes capture only effectively final locals,
        // yet the current folder must change on each click.
        final File[] current = {Environment.getExternalStorageDirectory()};
        final Runnable fill = new Runnable() {
            @Override
            public void run() {
                names.clear();
                // .. is shown at every level except the root, whose getParentFile is null.
                if (current[0].getParentFile() != null) {
                    names.add(PARENT);
                }
                // list() is null when the folder can't be read, which leaves only .. on screen.
                String[] list = current[0].list();
                if (list != null) {
                    // Sorted by plain string order, so upper-case names come before lower-case
                    // ones, and folders and files are mixed.
                    Arrays.sort(list);
                    for (String name : list) {
                        File file = new File(current[0], name);
                        if (file.isDirectory() || accepts(suffix, name)) {
                            // Folders get a trailing / to mark them; new File(folder, "x/") still
                            // resolves to the folder when clicked, because File drops the trailing
                            // separator.
                            names.add(file.isDirectory() ? name + ROOT : name);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                dialog.setTitle(title + " " + current[0].getPath());
            }
        };
        android.widget.ListView list = new android.widget.ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                String name = names.get(position);
                File chosen = PARENT.equals(name) ? current[0].getParentFile() : new File(current[0], name);
                if (chosen.isDirectory()) {
                    current[0] = chosen;
                    fill.run();
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("path", chosen.getAbsolutePath());
                bundle.putString("name", chosen.getName());
                bundle.putLong("length", chosen.length());
                dialog.dismiss();
                callback.onBundleResult(bundle);
            }
        });
        dialog.setView(list);
        fill.run();
        return dialog;
    }

    private static boolean accepts(String suffixes, String name) {
        // A null or empty suffix list accepts every file.
        if (suffixes == null || suffixes.isEmpty()) {
            return true;
        }
        int dot = name.lastIndexOf('.');
        // The extension keeps its dot, so file.tar.gz gives .gz; a name with no dot gives an empty
        // string that matches no suffix.
        String ext = dot < 0 ? "" : name.substring(dot).toLowerCase(Locale.ROOT);
        for (String s : suffixes.split(";")) {
            // Empty pieces, such as the one after a trailing ;, are skipped. Case is ignored, so
            // .jpg; accepts PHOTO.JPG.
            if (!s.isEmpty() && s.toLowerCase(Locale.ROOT).equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
