/*
 * Loads phone-number rows from the contacts provider into a shared static list of SearchResult
 * entries carrying pinyin spellings, and searches that list by number, pinyin or lowercased name.
 * getContacts loads only when the list is empty, and searchContacts reads through it, writing a
 * weight onto shared entries before sorting with SearchKeyComparator. Chinese names beginning with
 * the first character of a polyphoneGroups row, or else containing that of an extraPolyphoneGroups
 * row, are stored as several entries, one per replacement character, each with pinyin from the
 * replaced name. findContact and getPhotoBytes query the provider directly for one contact or
 * photo without touching the list.
 */
package com.belmelia.plugin.search.lookup;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.belmelia.plugin.search.model.SearchResult;
import com.belmelia.plugin.search.lookup.sort.SearchKeyComparator;
import com.belmelia.plugin.search.utils.ChineseText;
import com.belmelia.plugin.search.utils.PinyinConverter;
import com.belmelia.plugin.search.utils.SearchUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactIndex
{
    /**
     * Each row: the first character is looked for at the start of a Chinese name; each later
     * character replaces it to make one extra entry, so a row of n characters yields n-1 entries.
     */
    private static String[][] polyphoneGroups = {
            {"曾", "増"},
            {"单", "扇"},
            {"覃", "琴", "谭"},
            {"茜", "西", "欠"},
            {"解", "姐", "谢"},
            {"朴", "嫖", "普"},
            {"查", "渣", "茶"},
            {"盖", "哥", "概"},
            {"区", "欧", "曲"},
            {"乐", "月", "勒"},
            {"繁", "婆", "烦"},
            {"召", "糟", "少"},
            {"种", "虫", "重"},
            {"折", "蛇", "哲"},
    };

    /**
     * Same layout as polyphoneGroups but matched anywhere in the name, and tried only when no
     * polyphoneGroups row matched.
     */
    private static String[][] extraPolyphoneGroups = {
            {"茜", "西", "欠"}
    };
    /**
     * Filled by loadContacts and returned as-is by getContacts; one contact can occupy several
     * entries.
     */
    public static List<SearchResult> contacts = new ArrayList<>();

    /**
     * Builds a result from the first phone row whose contact id equals linkdown; returns null when
     * the provider gives no cursor or no rows. Unlike loadContacts, the name is not normalized and
     * subtitle is not set.
     */
    public static SearchResult findContact(Context context, String linkdown)
    {
        Cursor localCursor = context.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, new String[]{CommonDataKinds.Phone.CONTACT_ID, CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.PHOTO_ID}, CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{linkdown}, "display_name COLLATE LOCALIZED ASC");
        if (localCursor == null)
            return null;

        if (!localCursor.moveToFirst())
        {
            localCursor.close();

            return null;
        }

        int cId = localCursor.getInt(localCursor.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID));
        String digits = localCursor.getString(localCursor.getColumnIndex(CommonDataKinds.Phone.NUMBER));
        String name = localCursor.getString(localCursor.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME));

        SearchResult tempAppEntry = new SearchResult();
        tempAppEntry.id = cId;
        tempAppEntry.title = name;
        tempAppEntry.digits = digits;
        // lastUsed holds the PHOTO_ID column, the value getPhotoBytes looks up.
        tempAppEntry.lastUsed = localCursor.getLong(localCursor.getColumnIndex(CommonDataKinds.Phone.PHOTO_ID));
        // Here toPinyin fills pinyinInitials and convertPinyin fills pinyin, the reverse of the
        // assignment in AppIndex.
        tempAppEntry.pinyinInitials = PinyinConverter.toPinyin(context, name);
        tempAppEntry.pinyinInitials = tempAppEntry.pinyinInitials.replace(" ", "");
        tempAppEntry.pinyin = ChineseText.convertPinyin(context, name);

        localCursor.close();
        return tempAppEntry;
    }

    /**
     * Writes the pinyin of name into source itself, then returns a new entry copying source's id,
     * title, digits, lastUsed, subtitle and both pinyin fields; weight is not copied. Title stays
     * the source's title, so variants built from a replaced name still show the real name.
     */
    private static SearchResult copyWithPinyin(SearchResult source, Context context, String name)
    {
        source.pinyinInitials = PinyinConverter.toPinyin(context, name);
        source.pinyinInitials = source.pinyinInitials.replace(" ", "");
        source.pinyin = ChineseText.convertPinyin(context, name);

        SearchResult tempAppEntry = new SearchResult();
        tempAppEntry.id = source.id;
        tempAppEntry.title = source.title;
        tempAppEntry.digits = source.digits;
        tempAppEntry.lastUsed = source.lastUsed;
        tempAppEntry.pinyinInitials = source.pinyinInitials;
        tempAppEntry.subtitle = source.subtitle;
        tempAppEntry.pinyin = source.pinyin;

        return tempAppEntry;
    }

    /**
     * An empty list, including one left empty because the provider had no usable rows, triggers a
     * fresh load on every call.
     */
    public static List<SearchResult> getContacts(Context context)
    {
        if (contacts.size() == 0)
        {
            loadContacts(context);
        }

        return contacts;
    }

    public static byte[] getPhotoBytes(Context context, Long id)
    {
        // id is unboxed here, so it must not be null; zero or below returns null without a query.
        // Otherwise the result is the PHOTO blob of the Data row with that _ID, or null if there
        // is none.
        if (id > 0)
        {
            String selection = CommonDataKinds.Photo._ID + " = " + id;

            Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, new String[]{CommonDataKinds.Photo.PHOTO}, selection, null, null);

            if (cursor == null)
                return null;

            byte[] bitmapBytes = cursor.moveToFirst() ? cursor.getBlob(0) : null;
            cursor.close();

            if (bitmapBytes != null)
            {
                return bitmapBytes;
            }
        }

        return null;
    }

    /**
     * Weights written onto the shared cached entries: 5 digits in the number, 1 single character,
     * 2 found in pinyinInitials, 3 found in pinyin or after folding zh/ch/sh, 4 found in the
     * lowercased name.
     */
    public static List<SearchResult> searchContacts(Context context, String query)
    {
        List<SearchResult> results = new ArrayList<>();

        // matches() needs the whole string to fit. An empty query is both numeric and alpha, and
        // every number contains "", so all contacts match at weight 5.
        boolean numberic = query.matches("^[0-9]*");
        // Also admits digits, so a digit query not found in a number falls through to the pinyin
        // tests.
        boolean alpha = query.matches("^[0-9a-zA-Z]*");
        boolean singleAlpha = query.length() == 1;

        // Entries are shared with contacts, so weights persist between searches; polyphone
        // variants of one contact are separate entries and can each be added.
        for (SearchResult entry : getContacts(context))
        {
            boolean match = false;

            // Digit-only queries are compared with the phone number.
            if (numberic && entry.digits.contains(query))
            {
                match = true;
                entry.weight = 5;
            }
            else if (alpha)
            {
                if (singleAlpha)
                {
                    // For one letter, the pinyin prefix is tried before pinyinInitials; weight 1
                    // is set on every entry visited here.
                    match = entry.pinyin.startsWith(query);

                    if (!match)
                    {
                        match = entry.pinyinInitials.startsWith(query);
                    }

                    entry.weight = 1;
                }
                else if (entry.pinyinInitials.contains(query) || entry.pinyin.contains(query))
                {
                    match = true;

                    // skip matches that begin inside a zh / ch / sh initial
                    if (entry.pinyin.indexOf(query) > 0)
                    {
                        // Only the first occurrence in pinyin is checked; e.g. pinyin "zhou" and
                        // query "hou": index 1 follows 'z', so the match is dropped even when
                        // pinyinInitials also contains the query.
                        char charBeforeQuery = entry.pinyin.charAt(entry.pinyin.indexOf(query) - 1);

                        if (query.charAt(0) == 'h' && (charBeforeQuery == 'z' || charBeforeQuery == 'c' || charBeforeQuery == 's'))
                        {
                            match = false;
                        }
                    }

                    if (match)
                    {
                        if (entry.pinyinInitials.contains(query))
                        {
                            entry.weight = 2;
                        }
                        else
                        {
                            entry.weight = 3;
                        }
                    }
                }
                else if (entry.pinyin.contains("ch") || entry.pinyin.contains("sh") || entry.pinyin.contains("zh"))
                {
                    // Folding lets single initials match, e.g. "zhangshan" folds to "zangsan",
                    // which contains "gsa"; weight 3 is set whether or not the folded text
                    // matches.
                    match = entry.pinyin.replace("ch", "c").replace("sh", "s").replace("zh", "z").contains(query);
                    entry.weight = 3;
                }
            }
            else if (entry.subtitle.contains(query))
            {
                match = true;
                entry.weight = 4;
            }

            // No duplicate check is made here, unlike the app search.
            if (match)
            {
                results.add(entry);
            }
        }

        Collections.sort(results, new SearchKeyComparator(query));

        return results;
    }

    public static void loadContacts(Context context)
    {
        long start = System.currentTimeMillis();
        SearchUtil.logDebug("start query contact = " + start);

        // Cleared before the query, so when the provider returns no cursor the list stays empty.
        contacts.clear();

        //联系人Uri；
        Uri uri = CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {
                CommonDataKinds.Phone.CONTACT_ID,
                CommonDataKinds.Phone.DISPLAY_NAME,
                CommonDataKinds.Phone.NUMBER,
                CommonDataKinds.Phone.PHOTO_ID,
        };
        String sortOrder = CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

        Cursor query = context.getContentResolver().query(uri, projection, 
        		null, null, sortOrder);

        if (query == null)
            return;

        query.moveToFirst();

        // moveToNext past the last row leaves the position equal to the count, ending the loop.
        // Each pass must advance the cursor exactly once: the skip path, each polyphone path and
        // the normal path all call moveToNext before the next pass.
        while (query.getCount() > query.getPosition())
        {
            int cId = query.getInt(query.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID));
            String digits = query.getString(query.getColumnIndex(CommonDataKinds.Phone.NUMBER));
            String name = query.getString(query.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME));
            name = ChineseText.normalizeText(name);
            digits = ChineseText.normalizeText(digits);

            long photoId = query.getLong(query.getColumnIndex(CommonDataKinds.Phone.PHOTO_ID));

            // A row is kept when it has either a number or a name.
            if (TextUtils.isEmpty(digits) && TextUtils.isEmpty(name))
            {
                query.moveToNext();
                continue;
            }

            SearchResult tempAppEntry = new SearchResult();

            tempAppEntry.id = cId;
            tempAppEntry.title = name;
            // subtitle keeps the lowercased name for the non-alphanumeric branch of
            // searchContacts.
            tempAppEntry.subtitle = name.toLowerCase();
            tempAppEntry.digits = digits;
            tempAppEntry.lastUsed = photoId;

            // Only names that ChineseText.isChinese accepts get pinyin from the converters and go
            // through the polyphone lookup.
            if (ChineseText.isChinese(name))
            {
                // test for polyphone
                boolean polyphone = false;
                boolean tempPolyphone;
                String tempName = name;

                for (int i = 0; i < polyphoneGroups.length; ++i)
                {
                    tempPolyphone = false;

                    // match first word
                    if (name.startsWith(polyphoneGroups[i][0]))
                    {
                        tempPolyphone = true;

                        for (int j = 1; j < polyphoneGroups[i].length; ++j)
                        {
                            // replaceAll swaps every occurrence of the row's first character, not
                            // just the leading one; each variant is added at once through
                            // copyWithPinyin.
                            tempName = name.replaceAll(polyphoneGroups[i][0], polyphoneGroups[i][j]);
                            contacts.add(copyWithPinyin(tempAppEntry, context, tempName));

                            // The last replacement marks the contact handled and advances the
                            // cursor here, which is why the later continue skips moveToNext.
                            if (j == polyphoneGroups[i].length - 1)
                            {
                                polyphone = true;
                                query.moveToNext();
                                break;
                            }
                        }
                    }

                    // Only the first matching row is used.
                    if (tempPolyphone)
                    {
                        break;
                    }
                }

                if (!polyphone)
                {
                    // test for extra polyphone
                    for (int i = 0; i < extraPolyphoneGroups.length; ++i)
                    {
                        tempPolyphone = false;

                        // match the word anywhere in the name
                        if (name.contains(extraPolyphoneGroups[i][0]))
                        {
                            tempPolyphone = true;

                            for (int j = 1; j < extraPolyphoneGroups[i].length; ++j)
                            {
                                // As above, every occurrence is replaced, and the variant entry is
                                // added immediately.
                                tempName = name.replaceAll(extraPolyphoneGroups[i][0], extraPolyphoneGroups[i][j]);
                                contacts.add(copyWithPinyin(tempAppEntry, context, tempName));

                                if (j == extraPolyphoneGroups[i].length - 1)
                                {
                                    polyphone = true;
                                    query.moveToNext();
                                    break;
                                }
                            }
                        }

                        if (tempPolyphone)
                        {
                            break;
                        }
                    }
                }

                // With no polyphone match, tempName still equals name, so the entry gets the
                // pinyin of the unchanged name.
                if (!polyphone)
                {
                    tempAppEntry = copyWithPinyin(tempAppEntry, context, tempName);
                }
                else
                {
                    // Polyphone contacts are stored only as their variants; the unreplaced name
                    // gets no entry of its own, and the cursor has already moved.
                    continue;
                }
            }
            else
            {
                // Non-Chinese names use the lowercased name for both pinyin fields, so
                // alphanumeric queries compare against the plain name.
                tempAppEntry.pinyinInitials = name.toLowerCase();
                tempAppEntry.pinyin = name.toLowerCase();
            }

            contacts.add(tempAppEntry);
            query.moveToNext();
        }

        query.close();
    }
}
