/*
 * Gives every subclass the same onCreate order: beforeContentView, then createBinding with an
 * inflater from this activity, then setContentView on the binding's root, then onPostCreated.
 * binding is set only after createBinding returns, so beforeContentView must not touch it.
 */
package com.galtator.openapp.ui.activities

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

abstract class BaseCompatActivity<Binding : ViewBinding> : AppCompatActivity() {
    lateinit var binding: Binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        beforeContentView()
        binding = createBinding(LayoutInflater.from(this))
        setContentView(binding.root)
        onPostCreated()
    }

    abstract fun onPostCreated()

    abstract fun createBinding(inflater: LayoutInflater): Binding

    open fun beforeContentView() = Unit
}
