/*
 * Lists the app's supported language names from string resources and passes row clicks, key
 * presses and focus gains to every registered RvItemListener. The constructor loads a names array
 * and a tags array, fixes the item count to the number of names, and creates one click, key and
 * focus listener that every row shares. Each shared listener reads the row's position from the
 * attached RecyclerView when the event fires, so the position it reports matches the row's current
 * binding even after recycling.
 */
package app.vod.ui;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;
import com.coorchice.library.SuperTextView;

import java.util.ArrayList;

import listener.RvItemListener;

public final class FragmentLanguageMenuAdapter extends RecyclerView.Adapter {
   /**
    * Shared by every bound row; each holds an owner back-reference and is replaced only in the
    * constructor.
    */
   public FragmentLanguageMenuAdapter.FragmentLanguageClickListener clickListener;
   public FragmentLanguageMenuAdapter.FragmentLanguageFocusListener focusListener;
   public FragmentLanguageMenuAdapter.FragmentLanguageKeyListener keyListener;
   public ArrayList listeners;
   /**
    * Tracks listeners.size(); add and remove change it only when the list actually changes.
    */
   public int listenerCount;
   /**
    * Null until onAttachedToRecyclerView runs; the event handlers catch the resulting
    * NullPointerException and notify nobody.
    */
   public RecyclerView recyclerView;
   /**
    * Fixed at languageNames.length during construction, so onBindViewHolder stays inside the names
    * array as long as that array is not replaced with a shorter one.
    */
   public final int languageCount;

   @Override
   public int getItemCount() {
      return this.languageCount;
   }

   public void addRvItemListener(RvItemListener listener) {
      // Rejects null and already-registered listeners, so each one is notified once per event.
      if (listener != null && this.listeners != null && this.listeners.indexOf(listener) < 0) {
         this.listeners.add(listener);
         ++this.listenerCount;
      }

   }

   @Override
   public void onAttachedToRecyclerView(RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
   }

   public void removeRvItemListener(RvItemListener listener) {
      if (listener != null && this.listeners != null && this.listeners.indexOf(listener) >= 0) {
         this.listeners.remove(listener);
         --this.listenerCount;
      }

   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
      FragmentLanguageMenuAdapter.FragmentLanguageViewHolder languageHolder = (FragmentLanguageMenuAdapter.FragmentLanguageViewHolder)holder;
      // i is the adapter position and indexes directly into the names array loaded from resources.
      String languageName = this.languageNames[i];
      languageHolder.label.setText(languageName);
      View itemView = languageHolder.itemView;
      if (itemView != null) {
         // Listeners go on the whole row view, so pressing or focusing anywhere on the row counts.
         itemView.setOnClickListener(this.clickListener);
         itemView.setOnFocusChangeListener(this.focusListener);
         itemView.setOnKeyListener(this.keyListener);
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      // Inflates with the parent's context so the row takes the RecyclerView's theme; attachToRoot
      // is false because RecyclerView adds the view itself.
      return new FragmentLanguageMenuAdapter.FragmentLanguageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.language_menu_item, viewGroup, false));
   }

   public String[] languageNames;
   public String[] languageTags;

   public FragmentLanguageMenuAdapter(Fragment fragment) {
      this.languageNames = fragment.getResources().getStringArray(R.array.app_support_language);
      this.languageTags = fragment.getResources().getStringArray(R.array.app_support_language_tag);
      this.languageCount = this.languageNames.length;
      if (this.clickListener != null) {
         FragmentLanguageMenuAdapter.FragmentLanguageClickListener oldClickListener = this.clickListener;
         oldClickListener.owner = null;
         oldClickListener = null;
         this.clickListener = oldClickListener;
      }

      if (this.keyListener != null) {
         FragmentLanguageMenuAdapter.FragmentLanguageKeyListener oldKeyListener = this.keyListener;
         oldKeyListener.owner = null;
         oldKeyListener = null;
         this.keyListener = oldKeyListener;
      }

      if (this.focusListener != null) {
         FragmentLanguageMenuAdapter.FragmentLanguageFocusListener oldFocusListener = this.focusListener;
         oldFocusListener.owner = null;
         oldFocusListener = null;
         this.focusListener = oldFocusListener;
      }

      // Created after the arrays are loaded; each listener keeps this adapter as its owner and
      // looks up positions through its recyclerView when an event fires.
      this.clickListener = new FragmentLanguageMenuAdapter.FragmentLanguageClickListener(this);
      this.keyListener = new FragmentLanguageMenuAdapter.FragmentLanguageKeyListener(this);
      this.focusListener = new FragmentLanguageMenuAdapter.FragmentLanguageFocusListener(this);
      this.listeners = new ArrayList();
   }

   public static final class FragmentLanguageViewHolder extends RecyclerView.ViewHolder {
      public final SuperTextView label;

      public FragmentLanguageViewHolder(View view) {
         super(view);
         // The label is a child found by id, not the row root, so the row layout must contain that
         // view; otherwise label is null and binding throws.
         this.label = (SuperTextView)view.findViewById(R.id.language_menu_item_v);
      }
   }

   public static final class FragmentLanguageKeyListener implements View.OnKeyListener {
      public FragmentLanguageMenuAdapter owner;

      public FragmentLanguageKeyListener(FragmentLanguageMenuAdapter owner) {
         this.owner = owner;
      }

      @Override
      public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
         // Only non-up actions are passed on, so each key press reaches listeners on its down
         // event and again on each auto-repeat.
         if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
            if (this.owner != null) {
               try {
                  RecyclerView recyclerView = this.owner.recyclerView;
                  recyclerView.getClass();
                  int pos = recyclerView.getChildAdapterPosition(view);
                  int count = this.owner.listenerCount;
                  for(int index = 0; index < count; ++index) {
                     ArrayList listeners = this.owner.listeners;
                     RvItemListener listener = (RvItemListener)listeners.get(index);
                     listener.onItemKey(pos, keyCode);
                  }
               } catch (Exception ignored) {
               }
            }

         }

         // Returning false never consumes the key, so default focus navigation can still move
         // between rows.
         return false;
      }
   }

   public static final class FragmentLanguageFocusListener implements View.OnFocusChangeListener {
      public FragmentLanguageMenuAdapter owner;

      public FragmentLanguageFocusListener(FragmentLanguageMenuAdapter owner) {
         this.owner = owner;
      }

      @Override
      public void onFocusChange(View view, boolean hasFocus) {
         if (this.owner != null) {
            try {
               RecyclerView recyclerView = this.owner.recyclerView;
               recyclerView.getClass();
               int pos = recyclerView.getChildAdapterPosition(view);
               FragmentLanguageMenuAdapter.FragmentLanguageViewHolder holder = (FragmentLanguageMenuAdapter.FragmentLanguageViewHolder)this.owner.recyclerView.findViewHolderForAdapterPosition(pos);
               // Only a gain of focus is reported; losing focus notifies no one.
               if (hasFocus) {
                  int count = this.owner.listenerCount;
                  for(int index = 0; index < count; ++index) {
                     ArrayList listeners = this.owner.listeners;
                     RvItemListener listener = (RvItemListener)listeners.get(index);
                     listener.onItemFocus(pos);
                  }
               }
            } catch (Exception ignored) {
            }

         }
      }
   }

   public static final class FragmentLanguageClickListener implements View.OnClickListener {
      public FragmentLanguageMenuAdapter owner;

      public FragmentLanguageClickListener(FragmentLanguageMenuAdapter owner) {
         this.owner = owner;
      }

      @Override
      public void onClick(View view) {
         if (this.owner != null) {
            try {
               RecyclerView recyclerView = this.owner.recyclerView;
               recyclerView.getClass();
               // Looked up on each click because the single listener serves every row and rows are
               // recycled; a view that is not bound yields RecyclerView.NO_POSITION.
               int pos = recyclerView.getChildAdapterPosition(view);
               int count = this.owner.listenerCount;
               for(int index = 0; index < count; ++index) {
                  ArrayList listeners = this.owner.listeners;
                  RvItemListener listener = (RvItemListener)listeners.get(index);
                  listener.onItemClick(view, pos);
               }
            } catch (Exception ignored) {
            }

         }
      }
   }
}
