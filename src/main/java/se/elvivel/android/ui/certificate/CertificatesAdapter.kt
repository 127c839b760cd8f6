/*
 * Shows certificates in a RecyclerView, each row with a title, description, formatted date and
 * either a download icon or a progress bar. Callers submit lists of DownloadCertificate through
 * the public differ. AsyncListDiffer compares each new list with the current one using
 * DIFF_CALLBACK and notifies this adapter. onBindViewHolder then reads rows from
 * differ.currentList, and row taps go to the CertificatesClickListener.
 */
package se.elvivel.android.ui.certificate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import se.elvivel.android.R

import org.joda.time.format.DateTimeFormat

class CertificatesAdapter(private val listener: CertificatesClickListener) :
    RecyclerView.Adapter<CertificatesAdapter.CertificatesViewHolder>() {

    /**
     * getItemCount and onBindViewHolder both read currentList, so new data must go through the
     * differ's submitList rather than a separate list.
     */
    val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    override fun getItemCount() = differ.currentList.size

    override fun onBindViewHolder(holder: CertificatesViewHolder, position: Int) {
        val downloadCertificate = differ.currentList[position]

        val certificate = downloadCertificate.certificate
        holder.titleView.text = certificate.title
        holder.descriptionView.text = certificate.description
        // HH gives a 24-hour clock and MMMM the full month name, printed in the formatter's
        // default locale.
        holder.dateView.text =
            DateTimeFormat.forPattern("HH:mm, d MMMM YYYY").print(certificate.date)

        // While downloading, the progress bar replaces the download icon
        val isDownloading = downloadCertificate.isDownloading
        // Both views are set on every bind, because a recycled holder may still carry the
        // visibility from its previous row.
        holder.downloadIconView.visibility = if (isDownloading) View.GONE else DEFAULT_VISIBILITY
        holder.downloadProgressView.visibility =
            if (isDownloading) DEFAULT_VISIBILITY else View.GONE

        // The listener is replaced on each bind, so a recycled row reports the certificate now at
        // its position.
        holder.itemView.setOnClickListener { listener.onCertificateClicked(certificate) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CertificatesViewHolder {
        // Passing parent gives the row its layout params, and attachToRoot false leaves the
        // attaching to RecyclerView.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_certificate, parent, false)
        return CertificatesViewHolder(view)
    }

    inner class CertificatesViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val titleView: TextView = view.findViewById(R.id.title)
        val descriptionView: TextView = view.findViewById(R.id.description)
        val dateView: TextView = view.findViewById(R.id.date)
        val downloadIconView: AppCompatImageView = view.findViewById(R.id.download_icon)
        val downloadProgressView: ContentLoadingProgressBar =
            view.findViewById(R.id.download_progress)
    }

    data class DownloadCertificate(
        val isDownloading: Boolean,
        val certificate: Certificate
    )

    companion object {

        private const val DEFAULT_VISIBILITY = View.VISIBLE

        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<DownloadCertificate>() {

            // Rows match by certificate id, so a changed title or download flag updates the
            // existing row in place instead of removing and re-adding it.
            override fun areItemsTheSame(old: DownloadCertificate, new: DownloadCertificate) =
                old.certificate.id == new.certificate.id

            // Data class equality compares isDownloading and certificate, so flipping the download
            // flag alone triggers a rebind.
            override fun areContentsTheSame(old: DownloadCertificate, new: DownloadCertificate) =
                old == new
        }
    }
}
