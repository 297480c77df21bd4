package com.soldeto.spartan

import androidx.lifecycle.*

/** Delivers each value once, so an observer that comes back doesn't see it again. */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    private var pending = false

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { if (pending) observer.onChanged(it).also { pending = false } }
    }

    override fun setValue(value: T?) {
        pending = true
        super.setValue(value)
    }

    fun call() = setValue(null)
}
