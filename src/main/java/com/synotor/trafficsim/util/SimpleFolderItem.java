/*
 * Gives items a slash-separated path such as roads/main/item. The part after the last slash is the
 * item name; everything before it, ending in a slash, is the folder, or empty for the root. Static
 * helpers split a path into those parts, find a folder's parent and validate names.
 * SubFolderProvider uses them to list, for one open folder and a search text, its direct
 * subfolders and the items to show.
 */
package com.synotor.trafficsim.util;

import com.synotor.cmf.util.tuples.Tuple2d;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

public interface SimpleFolderItem {

    /**
     * Will return the entire path of the item, including its folders
     */
    String getEntirePath();
    void setEntirePath(String entirePath);

    String SEPARATOR = "/";

    /**
     * Removes the separator from a name, so the name cannot add folders to the entire path.
     */
    default String cleanseName(String name) {
        // For example a/b becomes ab.
        return name.replace(SEPARATOR, "");
    }

    /**
     * Helper class to get the subfolders in the working folder and also the items in a collection that are in the working folder.
     * @param <T> The SimpleFolderItem compatible object type
     */
    class SubFolderProvider<T extends SimpleFolderItem>
    {
        private final String currentFolder;
        private final String searchText;
        private final boolean isUsingSearchBarInMainFolder;

        public SubFolderProvider(String currentFolder, String searchText)
        {
            this.currentFolder = currentFolder;
            this.searchText = searchText;
            // A non-empty search in the root folder searches items of every folder; in any other
            // folder only that folder's own items are searched.
            this.isUsingSearchBarInMainFolder = !searchText.isEmpty() && currentFolder.isEmpty();
        }

        public Tuple2d<List<String>, List<T>> getSubFoldersAndItemsInFolder(Collection<T> list, Function<T, String> nameSupplier)
        {
            Set<String> subfoldersSet = new HashSet<>();
            List<T> validItems = new ArrayList<>();
            for(T item : list)
            {
                String folder = SimpleFolderItem.foldersFromEntirePath(item.getEntirePath());
                // The name match ignores case, and an empty search text matches every item.
                if((isUsingSearchBarInMainFolder || folder.equals(currentFolder)) && nameSupplier.apply(item).toLowerCase().contains(searchText.toLowerCase()))
                {
                    validItems.add(item);
                }

                if(!folder.isEmpty())
                {
                    String curFolder = folder;
                    // Walks up from the item's folder through each parent. The ancestor whose
                    // parent is the open folder is a direct child of it: with open folder a/ and
                    // item folder a/b/c/, the walk tries a/b/c/, then a/b/, whose parent is a/,
                    // and adds a/b/ if b/ contains the search text.
                    while (!curFolder.isEmpty())
                    {
                        String prevFolder = previousFolderFromFolderString(curFolder);
                        if(prevFolder.equals(currentFolder))
                        {
                            // curFolder is a prefix of folder, so this slice is the child's own
                            // name with its trailing slash, such as b/.
                            String exactFolderName = folder.substring(prevFolder.length(), curFolder.length());
                            if(exactFolderName.toLowerCase().contains(searchText.toLowerCase()))
                            {
                                subfoldersSet.add(curFolder);
                            }
                        }
                        curFolder = prevFolder;
                    }
                }
            }
            // The set merges subfolders reached from several items, and the list is sorted in
            // natural string order.
            List<String> subFolders = new ArrayList<>(subfoldersSet);
            Collections.sort(subFolders);
            return new Tuple2d<>(subFolders, validItems);
        }
    }

    /**
     * A folder segment is 1 to 16 characters of letters, digits, underscore, hyphen or space.
     */
    Predicate<String> FOLDER_NAME_VALIDATOR = f -> f.matches("[- \\w\\p{L}]{1,16}");

    static String itemNameFromEntirePath(String entireString)
    {
        // Removes everything up to and including the last slash that follows a non-slash
        // character: a/b/c gives c, and a path without a slash is returned whole.
        return entireString.replaceAll(".*([^/]+)/", "");
    }

    static String foldersFromEntirePath(String entireString)
    {
        // The prefix left after cutting off the item name: a/b/c gives a/b/, and c gives the empty
        // root folder.
        return entireString.substring(0, entireString.length() - itemNameFromEntirePath(entireString).length());
    }

    static String previousFolderFromFolderString(String folderString)
    {
        // Counts separators by the drop in length after removing them.
        int separatorOccurrences = folderString.length() - folderString.replace(SEPARATOR, "").length();
        if(separatorOccurrences <= 1)
        {
            // A top-level folder such as a/, or the root, has the root as its parent.
            return "";
        }
        // Cuts after the second to last slash, so a/b/ gives a/.
        return folderString.substring(0, folderString.substring(0, folderString.length()-1).lastIndexOf(SEPARATOR) + 1);
    }

    static boolean validateEntirePath(String entireString, String itemNameRegex)
    {
        // The item name must match the whole regex, as String.matches requires.
        return validateEntirePath(entireString, itemName -> itemName.matches(itemNameRegex));
    }

    static boolean validateEntirePath(String entireString, Predicate<String> itemNameValidator)
    {
        final String itemName = itemNameFromEntirePath(entireString);
        final String folderName = foldersFromEntirePath(entireString);
        if(!itemNameValidator.test(itemName))
        {
            return false;
        }
        if(!folderName.isEmpty())
        {
            // split drops the trailing empty part, so a/b/ checks a and b; the empty segment from
            // a doubled slash fails the length rule.
            for(String f : folderName.split("/"))
            {
                if(!FOLDER_NAME_VALIDATOR.test(f))
                {
                    return false;
                }
            }
        }
        return true;
    }
}
