/*
 * Shows one content item's image, title, description and selection state, and lets the user toggle
 * the selection, copy the item's bundled asset into the app's external files folder, and hand that
 * file to the game app. A tap on the big button checks the storage permission and, if needed, asks
 * for it through the launcher registered in onAttach, whose granted answer runs
 * permissionCallback. startDownload copies the file on the IO dispatcher, waits, then rebinds the
 * same button to installThisMod. fileToSave is set only by the copy, so installing must follow a
 * finished download. If the game app can't be started, its store page opens instead.
 */
package rer.styuki.stypidyui.ui.fragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rer.styuki.stypidyui.AppConstants
import rer.styuki.stypidyui.ContentItem
import rer.styuki.stypidyui.ModsVM
import rer.styuki.stypidyui.R
import rer.styuki.stypidyui.ui.odnoklac

/**
 * Shows a single ContentItem passed in through the constructor and kept in the arguments, so the
 * fragment manager can create the screen again after a rotation.
 */
@Suppress("DEPRECATION")
class DetailContentFragment() : Fragment() {

    /**
     * The key "cItem" must match the one read back by the cItem property, and the item must be
     * Serializable for putSerializable.
     */
    constructor(cItem: ContentItem) : this() {
        arguments = Bundle().apply { putSerializable("cItem", cItem) }
    }

    /**
     * Read on first use, once the arguments exist; the cast throws if the bundle holds no item
     * under that key.
     */
    private val cItem by lazy { requireArguments().getSerializable("cItem") as ContentItem }

    /**
     * Taken from the host activity in onAttach, so the host must be odnoklac or the cast throws.
     */
    lateinit var modsVM : ModsVM
    /**
     * Assigned only in saveFileToExternalStorage; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fileToSave: File
    /**
     * Registered in onAttach, before the fragment starts, as registerForActivityResult requires.
     */
    lateinit var permissionCheckLauncher: ActivityResultLauncher<String>
    /**
     * Work to run once the storage permission is granted; set by permissionDialog before the
     * request is launched, and the download when a recreated screen gets the answer.
     */
    var permissionCallback: () -> Unit = ::startDownload
    /**
     * Store page opened when the game app can't be launched.
     */
    private val marketPlace = "https://play.google.com/store/apps/details?id=com.mojang.minecraftpe"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return layoutInflater.inflate(R.layout.deteilcontentfragment, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        modsVM = (activity as odnoklac).modsVM
        permissionCheckLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission())
            {result ->
                if (result) {//если Пользователь принял разрешение
                    // On a recreated screen no dialog has set a callback, so the default
                    // startDownload runs.
                    permissionCallback()
                } else {//пользователь отказал
                    Toast.makeText(context, getString(R.string.denied_message), Toast.LENGTH_LONG).show()
                }
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewContent()
        initViewActions()
    }

    private fun initViewContent() {
        // The image path is the Glide prefix joined to the item's image asset name.
        Glide.with(requireContext())
            .load(AppConstants.GLIDE_IMAGEPREFIX + cItem.itemImageAsset)
            .into(requireView().findViewById<ShapeableImageView>(R.id.detailsfragimage))
        requireView().findViewById<TextView>(R.id.detailstitletext).text = cItem.itemStringName
        requireView().findViewById<TextView>(R.id.detailssubtitletext).text = cItem.itemDescription
        // The checkbox background shows the item's saved selection when the screen opens.
        requireView().findViewById<ImageButton>(R.id.frgamentcheckbox).background =
            if (cItem.itemSelected) {
                ContextCompat.getDrawable(requireContext(), R.drawable.fragmentcheckselected)
            } else{
                ContextCompat.getDrawable(requireContext(), R.drawable.fragmentcheck)
            }
    }

    private fun initViewActions() {
        requireView().findViewById<ImageView>(R.id.backfromfragment).setOnClickListener {
            (activity as odnoklac).showMainContent()
        }
        // This listener holds only until a download finishes; startDownload then replaces it with
        // one that installs.
        requireView().findViewById<Button>(R.id.bigbutton).setOnClickListener {
            if (permissionsGranted()) {
                startDownload()
            } else {
                permissionDialog()
            }
        }
        requireView().findViewById<ImageButton>(R.id.frgamentcheckbox).setOnClickListener {
            // The copy is taken before the toggle below; the toggle comes before the update, whose
            // background refresh writes the saved state into this same item.
            val updatedItem = cItem.copy()
            cItem.itemSelected = !cItem.itemSelected
            modsVM.updateItem(updatedItem)
            // The drawable is chosen from the already toggled value, so it shows the new state.
            requireView().findViewById<ImageButton>(R.id.frgamentcheckbox).background =
                if (cItem.itemSelected) {
                    ContextCompat.getDrawable(requireContext(), R.drawable.fragmentcheckselected)
                } else{
                    ContextCompat.getDrawable(requireContext(), R.drawable.fragmentcheck)
                }
        }
    }

    private fun startDownload() {
        // The coroutine belongs to the fragment's lifecycle and is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch {
            //Dispatchers.Main == main thread
            withContext(Dispatchers.Main){
                requireView().findViewById<Button>(R.id.bigbutton).text =
                    getString(R.string.downding)
            }
            // The asset copy runs on the IO dispatcher so the file work stays off the main thread.
            withContext(Dispatchers.IO){
                saveFileToExternalStorage()
            }
            // A fixed 3.2 second pause after the copy, before the button reports the file is
            // ready.
            delay(3200)
            withContext(Dispatchers.Main) {
                requireView().findViewById<Button>(R.id.bigbutton).text =
                    getString(R.string.readytoinstall)
                // From here a tap installs the file just written instead of copying it again.
                requireView().findViewById<Button>(R.id.bigbutton).setOnClickListener{
                    installThisMod(fileToSave)
                }
            }
        }
    }

    private fun permissionsGranted(): Boolean {
        // From Android 13 the legacy permission is always refused, and the app's own folder needs
        // none.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    private fun permissionDialog() {
        // Resets the callback so a granted answer starts the download.
        permissionCallback = ::startDownload
        permissionCheckLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    fun saveFileToExternalStorage() {
        val context = requireContext()
        // The saved file has the same name as the asset and sits in the app's own external files
        // folder.
        fileToSave = File(context.getExternalFilesDir(null), cItem.itemFileAsset)
        // Returns false if the file already exists; the stream below truncates it anyway, so a
        // repeat download overwrites it.
        fileToSave.createNewFile()
        val fos = FileOutputStream(fileToSave)
        // The asset path is the FILEDIR prefix joined to the item's file name.
        val resourceToSave = AppConstants.FILEDIR + cItem.itemFileAsset
        // use closes both the asset stream and the file stream, even if the copy throws.
        requireContext().assets.open(resourceToSave).use { input ->
            fos.use { output ->
                input.copyTo(output)
            }
        }
    }

    fun installThisMod(savedFile: File) {
        val context = requireContext()
        // The authority must match a FileProvider declared with this suffix whose paths cover the
        // external files folder, or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.modsprovider", savedFile)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The read grant lets the receiving app open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Limits the intent to the game's package; if it isn't installed, startActivity throws
        // ActivityNotFoundException.
        intent.setPackage("com.mojang.minecraftpe")
        // Вызываем новое намерение (если есть на устройстве)
        try {
            startActivity(intent)
        } catch (ex: Exception) {
            // Any exception from the launch falls back to the store page.
            openMarketUrl(marketPlace)
        }
    }

    private fun openMarketUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // The new-task flag is added to the view intent before it starts, as in installThisMod.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}
