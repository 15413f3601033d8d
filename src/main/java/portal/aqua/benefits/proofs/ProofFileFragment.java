/*
 * Lets the user attach a camera or gallery image or a PDF to a proof, choose or keep its proof
 * type, and send it to the server. onCreateView reads the arguments and wires the views. When the
 * type can be chosen, it starts LoadLongOperation, which fills the shared
 * PersistenceHelper.proofTypes cache; the spinner adapter is built only after that finishes. A
 * picked image is held in mBitmap, and a PDF in mFileBase64 with its name and mime type. delete
 * clears both, and each change re-runs isFormValid to enable or disable the submit button. submit
 * builds a Proof, reusing the proof id when editing, and SubmitLongOperation sends it, then pops
 * back on HTTP 200.
 */
package portal.aqua.benefits.proofs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import aqua.portal.grouphealth.ca.R;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickCancel;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.IOException;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.Asset;
import portal.aqua.entities.Proof;
import portal.aqua.portal.App;
import portal.aqua.portal.MainActivity;
import portal.aqua.portal.Router;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.AlertUtil;
import portal.aqua.utils.Constants;
import portal.aqua.utils.FontManager;
import portal.aqua.utils.IdNameSpinnerAdapter;
import portal.aqua.utils.PDFManagerAsyncTask;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Screen for attaching a photo or PDF to a new proof, or replacing the file or type of an existing
 * one. Exactly one of isNew or mProof is set, from the arguments the factory methods below give,
 * so that a fragment the system recreates keeps them.
 */
public class ProofFileFragment extends Fragment {
    /**
     * Proof being edited, read from the "proof" argument; null for a new proof.
     */
    private Proof mProof = null;
    private boolean isNew = false;

    /**
     * Picked image, turned into a JPEG blob only in submit. While any file is held the pick icons
     * are hidden, so another pick needs delete first.
     */
    private Bitmap mBitmap = null;
    /**
     * Base64 body of the chosen PDF. Set with mFileName and mFileMimeType in
     * OpenFileAsyncTask.onPostExecute and cleared with them in delete.
     */
    private String mFileBase64 = null;
    private String mFileName = null;
    private String mFileMimeType = null;

    private TextView mTitleTx;
    private ImageView mImageView;
    private TextView mCameraIcon;
    private TextView mFileIcon;
    private TextView mCameraDeleteButton;
    private Spinner mProofTypeSpinner;
    private Button mSubmitButton;
    private TextView mPhotoTx;
    private TextView mSelectedFileIcon;
    private TextView mProofTypeDisplayTx;
    private TextView mProofTypeTx;

    private TextView mFooterText;
    private TextView mMessageText;
    private TextView mLinkText;

    private LinearLayout mCurrentFileLayout;
    private TextView mCurrentFileName;
    private TextView mCurrentFileView;
    private TextView mCurrentFileIcon;

    /**
     * Built only in displayData after the proof types load; isFormValid treats null as no type
     * selected.
     */
    private IdNameSpinnerAdapter mProofTypeAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_proof_file, container, false);

        // instanceToEdit never sets "isNew", so it reads false there, and instanceForNew never
        // sets "proof", so mProof stays null.
        isNew = getArguments().getBoolean("isNew");
        mProof = (Proof) getArguments().getSerializable("proof");

        mTitleTx = v.findViewById(R.id.titleTx);
        mProofTypeTx = v.findViewById(R.id.proofTypeTx);
        mProofTypeDisplayTx = v.findViewById(R.id.proofTypeDisplayTx);
        mProofTypeSpinner = v.findViewById(R.id.proofTypeSpinner);
        mImageView = v.findViewById(R.id.photoClaim);
        mCameraIcon = v.findViewById(R.id.cameraIcon);
        mFileIcon = v.findViewById(R.id.fileIcon);
        mCameraDeleteButton = v.findViewById(R.id.cameraDeleteButton);
        mPhotoTx = v.findViewById(R.id.photoTx);
        mSelectedFileIcon = v.findViewById(R.id.selectedFileIcon);

        mSubmitButton = v.findViewById(R.id.submitButton);
        mFooterText = v.findViewById(R.id.footerText);
        mMessageText = v.findViewById(R.id.messageText);
        mLinkText = v.findViewById(R.id.linkText);

        mCurrentFileLayout = v.findViewById(R.id.currentFileLayout);
        mCurrentFileName = v.findViewById(R.id.currentFileName);
        mCurrentFileView = v.findViewById(R.id.currentFileView);
        mCurrentFileIcon = v.findViewById(R.id.currentFileIcon);

        FontManager.setAwesomeIcons(mCameraIcon, getContext(),"fonts/portal_icons.ttf");
        FontManager.setAwesomeIcons(mFileIcon, getContext(),"fonts/portal_icons.ttf");
        mFileIcon.setText(App.getContext().getString(R.string.file));
        FontManager.setAwesomeIcons(mSelectedFileIcon, getContext(),"fonts/fontawesome.ttf");
        FontManager.setAwesomeIcons(mCurrentFileIcon, getContext(),"fonts/fontawesome.ttf");
        FontManager.setAwesomeIcons(mCameraDeleteButton, getContext(),"fonts/fontawesome.ttf");

        mCameraDeleteButton.setText(getString(R.string.fa_remove));

        mCameraDeleteButton.setVisibility(View.INVISIBLE);

        mCameraIcon.setOnClickListener(view -> choosePhoto());
        mFileIcon.setOnClickListener(view -> choosePDF());
        mCameraDeleteButton.setOnClickListener(view -> delete());
        mSubmitButton.setOnClickListener(view -> submit());
        mCurrentFileView.setOnClickListener(view -> viewCurrent());
        mCurrentFileIcon.setOnClickListener(view -> viewCurrent());

        mTitleTx.setText(Loc.get("chooseFile"));
        mProofTypeTx.setText(Loc.get("fileType"));
        mSubmitButton.setText(Loc.get("submit"));
        mPhotoTx.setText(Loc.get("uploadNewFile"));
        mCurrentFileView.setText(Loc.get("view"));
        mFooterText.setText(Loc.get("proofsDisclaimer"));
        mMessageText.setText(Loc.get("proofNote"));
        mLinkText.setText(Loc.get("goToSubmitClaims"));
        mLinkText.setOnClickListener(view -> goToSubmitClaims());

        // Starts disabled: a new proof needs a file and a type, and an existing one needs a new
        // file or a different type.
        setSubmitEnabled(false);

        // The spinner appears for a new proof or an editable existing one. Otherwise the existing
        // type name is shown as read-only text.
        if((isNew)||((mProof!=null)&&(mProof.isProofTypeEditable()))) {

            mProofTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView,
                                           View view, int i, long l) {
                    // A selection change can make the form valid on its own, e.g. switching an
                    // editable proof to another type without a new file.
                    setSubmitEnabled(isFormValid());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    setSubmitEnabled(isFormValid());
                }
            });

            // The adapter is built when this task ends, so type selection and a valid form wait
            // for it.
            new LoadLongOperation().execute();
        } else {
            mProofTypeSpinner.setVisibility(View.GONE);
            mProofTypeDisplayTx.setVisibility(View.VISIBLE);
            mProofTypeDisplayTx.setText(mProof.getProofType());
        }

        // For an existing proof, shows its current file before anything new is picked.
        displayCurrent();

        return v;
    }

    /**
     * Preselects the only type when a new proof has exactly one to choose from, or the proof's own
     * type when editing; otherwise nothing is selected. It also runs after a failed fetch, then
     * with proofTypes still null.
     */
    private void displayData() {

        String selectedId = null;

        if (isNew) {

            if ((PersistenceHelper.proofTypes != null)&&(PersistenceHelper.proofTypes.size() == 1)) {
                selectedId = PersistenceHelper.proofTypes.get(0).getId();
            }

        } else if (mProof != null) {

            selectedId = mProof.getProofTypeId();
        }

        mProofTypeAdapter = new IdNameSpinnerAdapter(
                getContext(), mProofTypeSpinner, PersistenceHelper.proofTypes, selectedId);
    }

    private void setSubmitEnabled(final Boolean enabled) {

        mSubmitButton.setEnabled(enabled);
        // Half alpha dims the button while it is disabled.
        mSubmitButton.setAlpha(enabled ? 1.0f : 0.5f);
    }

    private void goToSubmitClaims() {
        Router.gotoPath(this, "/claims/submit-claim");
    }

    private void displayCurrent() {

        // The current-file row shows only while editing with no replacement picked. A pick hides
        // it, and delete brings it back through this method.
        if ((!isNew)&&(mBitmap == null)&&(mFileBase64 == null)) { //View
            if (mProof != null) {
                mCurrentFileLayout.setVisibility(View.VISIBLE);
                if(mProof.getProofImage() != null) {
                    mCurrentFileName.setText(mProof.getProofImage().getName());
                    // Mime types ending in "pdf" get the text-file glyph; any other type gets the
                    // image glyph.
                    boolean isPdf = mProof.getProofImage().getMimeType().endsWith("pdf");
                    Resources res = getActivity().getResources();
                    String ico = isPdf ? res.getString(R.string.fa_file_text_o) : res.getString(R.string.fa_file_image_o);
                    mCurrentFileIcon.setText(ico);
                }
            }
        } else {
            mCurrentFileLayout.setVisibility(View.GONE);
        }
    }

    /**
     * PDFs open through PDFManagerAsyncTask with the asset and proof id. Any other type is shown
     * as an image loaded from the proof image URL built from the proof id.
     */
    private void viewCurrent() {

        if (mProof == null || mProof.getProofImage() == null) {
            return;
        }

        if (mProof.getProofImage().getMimeType().endsWith("pdf")) {
            if ((mProof.getProofImage() != null) && mProof.getProofImage().getMimeType().contains("pdf")) {
                PDFManagerAsyncTask.showProofAsset(mProof.getProofImage(), mProof.getProofId());
            }
        } else {
            AlertUtil.showImageAsset(Constants.getProofImageUrl(mProof.getProofId()), getActivity());
        }
    }

    public static ProofFileFragment instanceForNew() {

        ProofFileFragment fragment = new ProofFileFragment();
        Bundle args = new Bundle();
        args.putBoolean("isNew", true);
        fragment.setArguments(args);
        return fragment;
    }

    public static ProofFileFragment instanceToEdit(Proof proof) {

        ProofFileFragment fragment = new ProofFileFragment();
        Bundle args = new Bundle();
        // The proof is stored as a Serializable argument, so it is read back in onCreateView after
        // recreation.
        args.putSerializable("proof", proof);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs a selected type whenever the type can be chosen. With no file, a new proof fails; an
     * existing proof passes only if its type is editable and the selection differs. Example:
     * editable proof of type A, no new file: selecting A gives false, selecting B gives true. With
     * a file, only the type rule applies.
     */
    private boolean isFormValid() {

        boolean hasFile = (mBitmap != null) || (mFileBase64 != null);

        if ((mProof == null)||(mProof.isProofTypeEditable())) { //Has a type selected
            if( mProofTypeAdapter == null ) {
                return false;
            } else if(!mProofTypeAdapter.isAnySelected()) {
                return false;
            }
        }

        if ((!hasFile)&&(mProof == null)) { // No new photo and no existing.
            return false;
        } else if ((!hasFile) && (mProof != null)) { // Same Existing

            if (!mProof.isProofTypeEditable()) {
                return false;
            }

            // mProofTypeAdapter is non-null here, because the editable case already returned false
            // when it was null.
            if (mProof.getProofTypeId().equals(mProofTypeAdapter.getSelectedId())) {
                return false;
            }
        }

        return true;

    }

    private void choosePhoto() {

        // Without camera and gallery permission, the picker is not opened.
        if( !Utils.getCameraGalleryPermissions(getActivity()) ) {
            return;
        }

        // Constants.IMAGE_MAX_SIZE is passed to the picker as the maximum size for the returned
        // image.
        PickImageDialog dialog =
                PickImageDialog.build(new PickSetup().setCameraButtonText(Loc.get("camera"))
                        .setGalleryButtonText(Loc.get("gallery"))
                        .setCancelText(Loc.get("cancel"))
                        .setMaxSize(Constants.IMAGE_MAX_SIZE)
                        .setTitle(Loc.get("sourceSelection")));

        // Cancel leaves the held file and the visible state as they were.
        dialog.setOnPickCancel(new IPickCancel() {
            @Override
            public void onCancelClick() {
            }
        }).setOnPickResult(new IPickResult() {
            @Override
            public void onPickResult(PickResult r) {

                // An empty pick result restores the pick icons and hides the preview.
                if( r.getBitmap() == null ) {
                    mCameraDeleteButton.setVisibility(View.INVISIBLE);
                    mCameraIcon.setVisibility(View.VISIBLE);
                    mFileIcon.setVisibility(View.VISIBLE);
                    mImageView.setVisibility(View.GONE);
                } else {
                    mCameraDeleteButton.setVisibility(View.VISIBLE);
                    mCameraIcon.setVisibility(View.GONE);
                    mFileIcon.setVisibility(View.GONE);

                    mImageView.setVisibility(View.VISIBLE);
                    mImageView.setImageBitmap(r.getBitmap());

                    // The kept bitmap is read back from the ImageView's drawable, so it is the one
                    // on screen.
                    BitmapDrawable drawable = (BitmapDrawable) mImageView.getDrawable();
                    mBitmap = drawable.getBitmap();
                }

                // Hides the current-file row if a bitmap is now held, then rechecks validity.
                displayCurrent();
                setSubmitEnabled(isFormValid());
            }
        }).show(getActivity());
    }

    private void choosePDF() {

        // PDF selection goes through MainActivity's static activity reference and does nothing
        // when that reference is null. The new OpenFileAsyncTask reads its file from the first Uri
        // it is run with.
        MainActivity activity = (MainActivity) MainActivity.sAppCompactActivity;
        if( activity != null ) {
            activity.selectFileWithIntent(new OpenFileAsyncTask());
        }
    }

    /**
     * Clears both kinds of held file, so isFormValid sees no file and, for an existing proof,
     * displayCurrent shows the current-file row again.
     */
    private void delete() {

        mImageView.setImageBitmap(null);
        mImageView.setVisibility(View.GONE);
        mSelectedFileIcon.setVisibility(View.GONE);

        mCameraIcon.setVisibility(View.VISIBLE);
        mFileIcon.setVisibility(View.VISIBLE);
        mCameraDeleteButton.setVisibility(View.INVISIBLE);

        mBitmap = null;
        mFileBase64 = null;
        mFileName = null;
        mFileMimeType = null;

        displayCurrent();

        setSubmitEnabled(isFormValid());
    }

    private void submit() {

        // Rechecked here because submit runs straight from the button click.
        if (!isFormValid()) {
            return;
        }

        // Stays null only when no file is held. That passes isFormValid only for an editable
        // existing proof whose type changed, so the Proof then carries just the new type.
        Asset asset = null;

        if (mBitmap != null) {
            asset = new Asset();

            // The image name joins "doc_", the user's eeClId and Utils.getDateTime() with
            // underscores and ends in ".jpg". It is encoded with the fixed JPEG quality constant.
            String fileName = "doc_" + PersistenceHelper.userInfo.getEeClId() + "_" + Utils.getDateTime() + ".jpg";
            String blob = Utils.encodeImage(mBitmap, Constants.IMAGE_JPEG_QUALITY);

            asset.setName(fileName);
            asset.setMimeType(Constants.MIME_TYPE_IMAGE);
            asset.setBlob(blob);
        } else if (mFileBase64 != null) {

            asset = new Asset();
            asset.setName(mFileName);
            asset.setMimeType(mFileMimeType);
            asset.setBlob(mFileBase64);
        }

        String proofTypeId = null;

        // A new or editable proof takes the selected type; the adapter exists because isFormValid
        // passed. Otherwise the existing type id is kept.
        if ((mProof == null)||(mProof.isProofTypeEditable())) {
            proofTypeId = mProofTypeAdapter.getSelectedId();
        } else if (mProof != null) {
            proofTypeId = mProof.getProofTypeId();
        }

        Proof proof = new Proof(proofTypeId, asset);

        // Only edits carry a proof id; a new proof is sent without one.
        if (mProof != null) {
            proof.setProofId(mProof.getProofId());
        }

        new SubmitLongOperation().execute(proof);
    }

    // Loads the proof types
    class LoadLongOperation extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(final String... params) {

            // Proof types are cached in PersistenceHelper and fetched only once. A failed fetch
            // leaves the cache null, so the next open tries again.
            if (PersistenceHelper.proofTypes == null) {

                String eeClId = PersistenceHelper.userInfo.getEeClId();

                ContentManager contentManager = new ContentManager();

                try {
                    PersistenceHelper.proofTypes = contentManager.getProofTypes(eeClId);
                } catch (Exception e) {
                    return false;
                }
            }

            // False only when the fetch failed. The adapter is built even then.
            return true;
        }

        @Override
        protected void onPreExecute() {

            // The loading overlay covers the fetch and is removed first in onPostExecute.
            Utils.addLoadingScreen(getActivity(), true);
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            Utils.addLoadingScreen(getActivity(), false);
            // Stops after removing the overlay if the fragment is detached, since displayData and
            // the alert need its context.
            if (!isAdded()) return;
            displayData();
            if (!success) {
                AlertUtil.show("", Loc.get("internalServerErrorBlurb"), getContext());
            }
        }
    }

    public class OpenFileAsyncTask extends AsyncTask<Uri, Void, String> {

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work.
         */
        String fileName;

        @Override
        protected String doInBackground(Uri... uris) {

            Uri uri = uris[0];
            // Takes the display name from Utils.fileNameFromUri and falls back to the Uri's last
            // path segment when that is null.
            fileName = Utils.fileNameFromUri(uri);

            if( fileName == null ) {
                fileName = uri.getLastPathSegment();
            }

            return Utils.base64FromUri(uri);
        }

        @Override
        protected void onPostExecute(String base64) {

            // A null result means the file could not be read. Icons are restored, and any file
            // held before is left as it was.
            if (base64 == null) { // error

                mCameraDeleteButton.setVisibility(View.INVISIBLE);
                mCameraIcon.setVisibility(View.VISIBLE);
                mFileIcon.setVisibility(View.VISIBLE);

                setSubmitEnabled(isFormValid());

                return;
            }

            mCameraDeleteButton.setVisibility(View.VISIBLE);
            mCameraIcon.setVisibility(View.GONE);
            mFileIcon.setVisibility(View.GONE);

            mFileBase64 = base64;
            mFileName = fileName;
            // The mime type is always the PDF constant, whatever file was chosen.
            mFileMimeType = Constants.MIME_TYPE_PDF;

            mSelectedFileIcon.setVisibility(View.VISIBLE);

            displayCurrent();

            setSubmitEnabled(isFormValid());
        }
    }

    // Submit New or Edit
    class SubmitLongOperation extends AsyncTask<Proof, Void, Response> {

        Asset asset = null;


        @Override
        protected Response doInBackground(final Proof... params) {

            Proof proof = params[0];
            String eeClId = PersistenceHelper.userInfo.getEeClId();
            ContentManager contentManager = new ContentManager();

            try {

                // Success returns the server response. An HttpException returns the response it
                // carries, so onPostExecute still sees the error code; an IOException falls
                // through to null.
                return contentManager.updateProof(eeClId, proof);

            } catch (HttpException e) {

                return e.response();

            } catch (IOException e) {
            }

            return null;
        }

        @Override
        protected void onPreExecute() {

            Utils.addLoadingScreen(getActivity(), true);
        }

        @Override
        protected void onPostExecute(final Response response) {

            Utils.addLoadingScreen(getActivity(), false);

            // Only status 200 counts as success. It drops the cached PersistenceHelper.proofList
            // and pops this screen when the fragment is still attached.
            if ((response != null) && (response.code() == 200)) {

                PersistenceHelper.proofList = null;
                if (isAdded()) getActivity().getSupportFragmentManager().popBackStack();

            } else {

                // Any other code, or null after an IOException, goes to showServerError.
                AlertUtil.showServerError(response, getContext());
            }
        }
    }
}
