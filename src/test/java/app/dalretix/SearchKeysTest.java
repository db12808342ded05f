/*
 * Checks the search keyboard arrays by position. The pinyin and zhuyin full arrays must each end
 * with "del" and "empty" and hold one character in every other entry. The zhuyin-to-pinyin array
 * must give a lowercase letter at each zhuyin key's index. Every T9 key except "del" and "empty"
 * must hold two to five characters once its line breaks are removed, and each of those characters
 * must be an entry of the matching full array.
 */
package app.dalretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.android.vod.hd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The key arrays the search reads by position: one letter per full key (each zhuyin key with its
 * pinyin initial at the same index), and the full keys the T9 popup looks its letters up in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchKeysTest {
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void everyFullKeyIsOneLetterAndEachZhuyinKeyHasItsPinyinInitial() {
        // The two arrays are read in parallel, so the assertion below requires their lengths to
        // match.
        String[] zhuyin = res.getStringArray(R.array.zhuyin_key_full), initials = res.getStringArray(R.array.zhuyin2pinyin_arr);
        assertEquals(zhuyin.length, initials.length);
        for (String[] keys : new String[][]{res.getStringArray(R.array.pinyin_key_full), zhuyin}) {
            // The two control keys must be the last two entries, in this order.
            assertEquals(Arrays.asList("del", "empty"), Arrays.asList(keys).subList(keys.length - 2, keys.length));
            for (int i = 0; i < keys.length - 2; i++) assertEquals(keys[i], 1, keys[i].length());
        }
        // The last two entries are skipped, so the initials array's own last two entries are not
        // checked.
        for (int i = 0; i < zhuyin.length - 2; i++) assertTrue(zhuyin[i], initials[i].matches("[a-z]"));
    }

    @Test
    public void everyT9KeyHoldsTwoToFiveLettersOfItsFullKeyboard() {
        int[][] inputs = {{R.array.pinyin_key_t9, R.array.pinyin_key_full}, {R.array.zhuyin_key_t9, R.array.zhuyin_key_full}};
        for (int[] input : inputs) {
            List<String> full = Arrays.asList(res.getStringArray(input[1]));
            for (String key : res.getStringArray(input[0])) {
                if (key.equals("del") || key.equals("empty")) continue;
                // Newlines only split a key's label over lines and are not counted as letters.
                String letters = key.replace("\n", "");
                assertTrue(key, letters.length() > 1 && letters.length() <= 5);
                for (char c : letters.toCharArray()) assertTrue(key, full.contains(String.valueOf(c)));
            }
        }
    }
}
