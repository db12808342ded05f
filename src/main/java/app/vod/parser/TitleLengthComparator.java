/*
 * Orders VODMovie objects by title length, shortest first. Null titles or other argument types
 * throw.
 */
package app.vod.parser;

import com.datas.VODMovie;

import java.util.Comparator;

public final class TitleLengthComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        VODMovie firstMovie = (VODMovie) first;
        VODMovie secondMovie = (VODMovie) second;
        return firstMovie.getTitle().length() - secondMovie.getTitle().length();
    }
}
