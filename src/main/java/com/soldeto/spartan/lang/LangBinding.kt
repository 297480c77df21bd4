/*
 * Renders a list of language codes, where each row shows an asset image and a display label and
 * the selected code is highlighted. The list binding adapter hands the codes and the selected code
 * to the LangAdapter already set on the RecyclerView. LangAdapter then calls the two app:lang
 * adapters directly for each row, so the image and the label always come from the same code. Both
 * adapters accept the same seventeen codes. Any other value throws IllegalArgumentException, which
 * then happens during onBindViewHolder.
 */
package com.soldeto.spartan.lang

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import com.soldeto.spartan.R
import com.soldeto.spartan.util.ImageBinding

object LangBinding {

    /**
     * Both attributes must be bound together. The cast throws if the RecyclerView has no adapter
     * or holds an adapter of another type, so the LangAdapter must be set before binding runs.
     */
    @BindingAdapter("app:langList_items", "app:langList_selected")
    @JvmStatic
    fun bindOnboardingLangList(
            recyclerView: RecyclerView,
            items: List<String>,
            selected: String
    ) {
        (recyclerView.adapter as LangAdapter).setItems(items, selected)
    }

    /**
     * Data binding chooses between the two app:lang overloads by view type. Each code maps to the
     * asset path lang/<code>.jpg. Matching is exact, so "fr" loads lang/fr.jpg while "FR" or
     * "fr-CA" throws.
     */
    @BindingAdapter("app:lang")
    @JvmStatic
    fun bindOnboardingLang(
            view: ImageView,
            lang: String
    ) {
        when (lang) {
            "da" -> ImageBinding.bindAssetImage(view, "lang/da.jpg")
            "de" -> ImageBinding.bindAssetImage(view, "lang/de.jpg")
            "el" -> ImageBinding.bindAssetImage(view, "lang/el.jpg")
            "en" -> ImageBinding.bindAssetImage(view, "lang/en.jpg")
            "es" -> ImageBinding.bindAssetImage(view, "lang/es.jpg")
            "fr" -> ImageBinding.bindAssetImage(view, "lang/fr.jpg")
            "hi" -> ImageBinding.bindAssetImage(view, "lang/hi.jpg")
            "it" -> ImageBinding.bindAssetImage(view, "lang/it.jpg")
            "ja" -> ImageBinding.bindAssetImage(view, "lang/ja.jpg")
            "ko" -> ImageBinding.bindAssetImage(view, "lang/ko.jpg")
            "nl" -> ImageBinding.bindAssetImage(view, "lang/nl.jpg")
            "pl" -> ImageBinding.bindAssetImage(view, "lang/pl.jpg")
            "pt" -> ImageBinding.bindAssetImage(view, "lang/pt.jpg")
            "ru" -> ImageBinding.bindAssetImage(view, "lang/ru.jpg")
            "tr" -> ImageBinding.bindAssetImage(view, "lang/tr.jpg")
            "uk" -> ImageBinding.bindAssetImage(view, "lang/uk.jpg")
            "zh" -> ImageBinding.bindAssetImage(view, "lang/zh.jpg")

            else -> throw IllegalArgumentException("Language " + lang + " not found")
        }
    }

    @BindingAdapter("app:lang")
    @JvmStatic
    fun bindOnboardingLang(
            textView: TextView,
            lang: String
    ) {
        // The labels are literal strings rather than string resources, so they stay the same
        // whatever locale the app runs in.
        when (lang) {
            "da" -> textView.text = "Dansk"
            "de" -> textView.text = "Deutsch"
            "el" -> textView.text = "Ελληνικά"
            "en" -> textView.text = "English"
            "es" -> textView.text = "Española"
            "fr" -> textView.text = "Français"
            "hi" -> textView.text = "हिंदी"
            "it" -> textView.text = "Italiano"
            "ja" -> textView.text = "日本語"
            "ko" -> textView.text = "한국어"
            "nl" -> textView.text = "Nederlandse"
            "pl" -> textView.text = "Polskie"
            "pt" -> textView.text = "Português"
            "ru" -> textView.text = "P\u0443\u0441\u0441\u043a\u0438\u0439"
            "tr" -> textView.text = "Türk"
            "uk" -> textView.text = "Y\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0430"
            "zh" -> textView.text = "中文"

            else -> throw IllegalArgumentException("Language " + lang + " not found")
        }
    }
}

class LangAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays empty until setItems runs, so the list shows no rows before the first binding.
     */
    private var items = listOf<String>()
    private var selected = ""

    fun setItems(items: List<String>, selected: String) {
        this.items = items
        this.selected = selected
        notifyDataSetChanged()
    }

    /**
     * Uses the platform activity_list_item layout, which supplies the android.R.id.icon and
     * android.R.id.text1 views looked up when binding. The holder is an anonymous subclass with no
     * fields of its own.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.activity_list_item, parent, false)) {}

    override fun getItemCount() = items.size

    /**
     * The views are found by id on every bind because the holder keeps no references to them.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = holder.itemView.run {
        LangBinding.bindOnboardingLang(findViewById<ImageView>(android.R.id.icon), items[position])
        LangBinding.bindOnboardingLang(findViewById<TextView>(android.R.id.text1), items[position])
        // Rows are recycled, so the background has to be cleared explicitly. A resource of 0
        // removes it; otherwise a reused row that once held the selected code would stay
        // highlighted.
        setBackgroundResource(if (items[position] == selected) R.color.langSelected else 0)
    }
}
