/*
 * Builds a fixed list of prefecture items from two parallel resource arrays. Each name is paired
 * with the id at the same index, converted to a string. The list is built once here and getResult
 * returns that same list.
 */
package com.dorritor.global.models.global;

import android.content.Context;
import android.content.res.Resources;

import com.dorritor.global.models.gen.PrefectureItem;

import java.util.ArrayList;
import java.util.List;

public class PrefectureModel extends com.dorritor.global.models.ModelBase
{
  public PrefectureModel(
      Context context,
      int prefecturesNameResourceId,
      int prefecturesTcodeResourceId )
  {
    Resources res = context.getResources();
    String[] prefecturesName = res.getStringArray( prefecturesNameResourceId );
    int[] prefecturesId = res.getIntArray( prefecturesTcodeResourceId );

    ArrayList<PrefectureItem> items = new ArrayList<PrefectureItem>( prefecturesName.length );
    // The loop runs over the name array, so the id array must be at least as long. Any extra ids
    // are ignored.
    for( int i = 0; i < prefecturesName.length; ++i )
    {
      items.add( new PrefectureItem( String.valueOf( prefecturesId[i] ),  prefecturesName[i] ) );
    }
    items_ = items;
  }

  private final List<PrefectureItem> items_;

  public List<PrefectureItem> getResult()
  {
    return items_;
  }
}
