/*
 * Shows the language names from the activity's lang_arr resource in a RecyclerView and passes row
 * clicks, key presses and focus gains, with the row's adapter position, to every registered
 * RvItemListener. The item count is fixed from that array when the adapter is built. One click,
 * key and focus listener is created there and attached to every row on bind. The listeners reach
 * the shared listener list, listenerCount and recyclerView through their owner field, so listeners
 * can be added or removed at any time and the change applies from the next event.
 */
package app.vod.ui;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;
import com.coorchice.library.SuperTextView;
import com.zalvetor.MainActivity;

import java.util.ArrayList;

import listener.RvItemListener;

public final class LanguageMenuAdapter extends RecyclerView.Adapter {
   public LanguageMenuAdapter.LanguageClickListener clickListener;
   public LanguageMenuAdapter.LanguageFocusListener focusListener;
   public LanguageMenuAdapter.LanguageKeyListener keyListener;
   public ArrayList listeners;
   /**
    * Mirrors listeners.size(); the event loops use it as their bound.
    */
   public int listenerCount;
   /**
    * Assigned when the adapter is attached; until then each event handler hits a
    * NullPointerException that its catch absorbs, so no listener runs.
    */
   public RecyclerView recyclerView;
   /**
    * Set from languages.length in the constructor and never recomputed.
    */
   public final int languageCount;

   @Override
   public int getItemCount() {
      return this.languageCount;
   }

   public void addRvItemListener(RvItemListener listener) {
      // Null and duplicate listeners are skipped, so each listener gets one notification per
      // event.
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
      // Removing a listener that is not present does nothing and leaves the count untouched.
      if (listener != null && this.listeners != null && this.listeners.indexOf(listener) >= 0) {
         this.listeners.remove(listener);
         --this.listenerCount;
      }

   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
      LanguageMenuAdapter.LanguageViewHolder languageHolder = (LanguageMenuAdapter.LanguageViewHolder)holder;
      // The adapter position indexes straight into languages; because languageCount comes from the
      // same array, it stays in range.
      String language = this.languages[i];
      languageHolder.label.setText(language);
      View itemView = languageHolder.itemView;
      if (itemView != null) {
         // Attached on every bind because recycled views keep whatever listeners were set last;
         // here they are always the same three objects.
         itemView.setOnClickListener(this.clickListener);
         itemView.setOnFocusChangeListener(this.focusListener);
         itemView.setOnKeyListener(this.keyListener);
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      // Uses the RecyclerView's context for inflation and leaves RecyclerView to attach the row.
      return new LanguageMenuAdapter.LanguageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.language_menu_item, viewGroup, false));
   }

   public String[] languages;

   public LanguageMenuAdapter(MainActivity mainActivity) {
      // The string array is resolved against the configuration of the activity passed in.
      String[] languageArray = mainActivity.getResources().getStringArray(R.array.lang_arr);
      this.languages = languageArray;
      this.languageCount = languageArray.length;
      if (this.clickListener != null) {
         LanguageMenuAdapter.LanguageClickListener oldClickListener = this.clickListener;
         oldClickListener.owner = null;
         oldClickListener = null;
         this.clickListener = oldClickListener;
      }

      if (this.keyListener != null) {
         LanguageMenuAdapter.LanguageKeyListener oldKeyListener = this.keyListener;
         oldKeyListener.owner = null;
         oldKeyListener = null;
         this.keyListener = oldKeyListener;
      }

      if (this.focusListener != null) {
         LanguageMenuAdapter.LanguageFocusListener oldFocusListener = this.focusListener;
         oldFocusListener.owner = null;
         oldFocusListener = null;
         this.focusListener = oldFocusListener;
      }

      // One instance of each listener serves all rows; owner lets them reach this adapter's state.
      this.clickListener = new LanguageMenuAdapter.LanguageClickListener(this);
      this.keyListener = new LanguageMenuAdapter.LanguageKeyListener(this);
      this.focusListener = new LanguageMenuAdapter.LanguageFocusListener(this);
      this.listeners = new ArrayList();
   }

   public static final class LanguageViewHolder extends RecyclerView.ViewHolder {
      public final SuperTextView label;

      public LanguageViewHolder(View view) {
         super(view);
         this.label = (SuperTextView)view.findViewById(R.id.language_menu_item_v);
      }
   }

   public static final class LanguageKeyListener implements View.OnKeyListener {
      public LanguageMenuAdapter owner;

      public LanguageKeyListener(LanguageMenuAdapter owner) {
         this.owner = owner;
      }

      @Override
      public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
         // Down and repeat events are passed on; the up event is dropped, so a single press is
         // reported once.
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

         // The key is never consumed, so RecyclerView's own focus movement still happens.
         return false;
      }
   }

   public static final class LanguageFocusListener implements View.OnFocusChangeListener {
      public LanguageMenuAdapter owner;

      public LanguageFocusListener(LanguageMenuAdapter owner) {
         this.owner = owner;
      }

      @Override
      public void onFocusChange(View view, boolean hasFocus) {
         if (this.owner != null) {
            try {
               RecyclerView recyclerView = this.owner.recyclerView;
               recyclerView.getClass();
               int pos = recyclerView.getChildAdapterPosition(view);
               LanguageMenuAdapter.LanguageViewHolder holder = (LanguageMenuAdapter.LanguageViewHolder)this.owner.recyclerView.findViewHolderForAdapterPosition(pos);
               // Losing focus is not reported to listeners.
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

   public static final class LanguageClickListener implements View.OnClickListener {
      public LanguageMenuAdapter owner;

      public LanguageClickListener(LanguageMenuAdapter owner) {
         this.owner = owner;
      }

      @Override
      public void onClick(View view) {
         if (this.owner != null) {
            try {
               RecyclerView recyclerView = this.owner.recyclerView;
               recyclerView.getClass();
               // The row's position is found at click time rather than stored at bind time, so it
               // stays correct after recycling.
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
