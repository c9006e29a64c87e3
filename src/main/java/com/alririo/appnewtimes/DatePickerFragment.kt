/*
 * Shows the platform date dialog, opened on today's date, and passes the chosen day, month and
 * year to the listener given at construction. It shifts the month by one on the way out.
 */
package com.alririo.appnewtimes

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar

// Diálogo para elegir una fecha; devuelve día, mes (de 1 a 12) y año
class DatePickerFragment(private val listener: (dia: Int, mes: Int, anio: Int) -> Unit) : DialogFragment(),
    DatePickerDialog.OnDateSetListener {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Calendar.MONTH is already 0-based, which is what DatePickerDialog expects, so the month
        // is passed unchanged here.
        val calendario = Calendar.getInstance()
        val anio = calendario.get(Calendar.YEAR)
        val mes = calendario.get(Calendar.MONTH)
        val dia = calendario.get(Calendar.DAY_OF_MONTH)
        return DatePickerDialog(requireActivity(), this, anio, mes, dia)
    }

    // DatePicker cuenta los meses desde 0
    override fun onDateSet(view: DatePicker?, anio: Int, mes: Int, dia: Int) {
        // Example: picking 5 March 2000 arrives as mes 2 and reaches the listener as (5, 3, 2000),
        // which the registration form writes as 5/3/2000.
        listener(dia, mes + 1, anio)
    }
}
