/*
 * Keeps the picked receipt bitmaps in memory, then shows a review step and finally the processed
 * result, switching between three parts of one inflated view. showStep is the single place that
 * sets the visible part and redraws the count, contact text, thumbnails and result, and every
 * action ends by calling it. The step is kept in a static field, so a rebuilt view reopens on it.
 * submit uploads a snapshot of the photos one at a time, then asks for queue processing, and
 * clears the photos and shows the result only after both succeed.
 */
package portal.aqua.claims.photo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import aqua.portal.grouphealth.ca.R;

import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;

import java.io.IOException;
import java.util.ArrayList;

import portal.aqua.claims.Step;
import portal.aqua.claims.SubmissionFragment;
import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.Asset;
import portal.aqua.entities.PhotoClaim;
import portal.aqua.portal.App;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.AlertUtil;
import portal.aqua.utils.Constants;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;

/**
 * The photo claim: photos of the receipts, a review with the member's contact, then each photo is
 * uploaded and the queued photos are processed into a claim. ContactEditClaimFragment comes back
 * to this same instance, on Step.PHOTO_CLAIM_CONFIRMATION, through sPhotoClaimFragment.
 */
public class PhotoClaimFragment extends Fragment {
    public static Fragment sPhotoClaimFragment;
    /**
     * Static, so it outlives the view; onCreateView reopens on it after the view is rebuilt.
     */
    public static Step sCurrentStep;

    /**
     * Picked bitmaps, in pick order; they stay until a submit succeeds, and only that submit's
     * follow-up clears them.
     */
    private final ArrayList<Bitmap> mPhotos = new ArrayList<>();
    /**
     * Replaced, not appended to, by each successful submit, and read only when building the result
     * text.
     */
    private ArrayList<PhotoClaim> mProcessed = new ArrayList<>();

    private View mPhotosLayout;
    private View mConfirmationLayout;
    private LinearLayout mPhotoList;
    private TextView mContactTx;
    private TextView mResultTx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a new instance restarts at the photos step; onCreate running again on the instance
        // already recorded keeps sCurrentStep, so the flow resumes where it was.
        if (sPhotoClaimFragment != this) {
            sPhotoClaimFragment = this;
            sCurrentStep = Step.PHOTO_CLAIM_PHOTOS;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photo_claim, container, false);

        mPhotosLayout = rootView.findViewById(R.id.photos_layout);
        mConfirmationLayout = rootView.findViewById(R.id.confirmation_layout);
        mPhotoList = rootView.findViewById(R.id.photo_list);
        mContactTx = rootView.findViewById(R.id.contact_tx);
        mResultTx = rootView.findViewById(R.id.result_tx);
        Button addPhotoButton = rootView.findViewById(R.id.add_photo_button);
        Button nextButton = rootView.findViewById(R.id.next_button);
        Button editContactButton = rootView.findViewById(R.id.edit_contact_button);
        Button submitButton = rootView.findViewById(R.id.submit_button);

        ((TextView) rootView.findViewById(R.id.photo_claim_title)).setText(Loc.get("photoClaim"));
        addPhotoButton.setText(Loc.get("addPhoto"));
        nextButton.setText(Loc.get("next"));
        editContactButton.setText(Loc.get("edit"));
        submitButton.setText(Loc.get("submit"));

        addPhotoButton.setOnClickListener(v -> addPhoto());
        nextButton.setOnClickListener(v -> {
            // With no photo the flow stays on the photos step; the alert reuses the add-photo
            // label as its message.
            if (mPhotos.isEmpty()) {
                AlertUtil.show(Loc.get("cannotSave"), Loc.get("addPhoto"), getActivity());
            } else {
                showStep(Step.PHOTO_CLAIM_CONFIRMATION);
            }
        });
        editContactButton.setOnClickListener(v -> SubmissionFragment.editContact(this, "photoClaim"));
        submitButton.setOnClickListener(v -> submit());

        showStep(sCurrentStep);
        return rootView;
    }

    private void showStep(Step step) {
        // The step is recorded first so a rebuilt view comes back on it. Each of the three parts
        // is visible for one step only, and any other step hides all three.
        sCurrentStep = step;
        mPhotosLayout.setVisibility(step == Step.PHOTO_CLAIM_PHOTOS ? View.VISIBLE : View.GONE);
        mConfirmationLayout.setVisibility(step == Step.PHOTO_CLAIM_CONFIRMATION ? View.VISIBLE : View.GONE);
        mResultTx.setVisibility(step == Step.PHOTO_CLAIM_RESULT ? View.VISIBLE : View.GONE);
        // Rebuilt on every call, so the count follows mPhotos; right after a submit it reads 0,
        // because the photos are cleared before the result step.
        mContactTx.setText(Loc.get("photos") + ": " + mPhotos.size() + "\n" + SubmissionFragment.contactText());
        // Thumbnails are redrawn from scratch each time, one 160 by 160 pixel centre-cropped
        // ImageView per bitmap, so no stale view remains.
        mPhotoList.removeAllViews();
        for (Bitmap photo : mPhotos) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(160, 160));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(photo);
            mPhotoList.addView(imageView);
        }
        // The heading is followed by one line per processed claim, as upload date, colon, status;
        // an empty list leaves just the heading.
        if (step == Step.PHOTO_CLAIM_RESULT) {
            StringBuilder text = new StringBuilder(Loc.get("photoClaimSubmitted"));
            for (PhotoClaim claim : mProcessed) {
                text.append('\n').append(claim.getUploadDate()).append(": ").append(claim.getStatus());
            }
            mResultTx.setText(text.toString());
        }
    }

    /**
     * At most Menu.getMaxPhotoClaimPhotos() photos; each is taken with the camera or picked from
     * the gallery, as for proofs.
     */
    private void addPhoto() {
        // Checked before the dialog opens: with a maximum of 5 and 5 photos held, the alert shows
        // and no dialog opens.
        if (mPhotos.size() >= PersistenceHelper.menu.getMaxPhotoClaimPhotos()) {
            AlertUtil.show(Loc.get("cannotSave"), Loc.get("maxPhotoClaimPhotos"), getActivity());
            return;
        }
        // Without the permissions the method returns and nothing is added.
        if (!Utils.getCameraGalleryPermissions(getActivity())) {
            return;
        }
        PickImageDialog.build(new PickSetup().setCameraButtonText(Loc.get("camera"))
                .setGalleryButtonText(Loc.get("gallery"))
                .setCancelText(Loc.get("cancel"))
                .setMaxSize(Constants.IMAGE_MAX_SIZE)
                .setTitle(Loc.get("sourceSelection")))
                .setOnPickResult(r -> {
                    // A pick without a bitmap adds nothing and only shows a toast.
                    if (r.getBitmap() == null) {
                        Toast.makeText(App.getContext(), Loc.get("tryAgain"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    mPhotos.add(r.getBitmap());
                    // Redraws the photos step so the new thumbnail and count appear.
                    showStep(Step.PHOTO_CLAIM_PHOTOS);
                }).show(getActivity());
    }

    /**
     * Each photo is one upload (a JPEG at quality 90, as for proofs), sent with the number of
     * photos; then the server makes the queued photos into claims.
     */
    private void submit() {
        // A copy, so the upload loop works on a fixed list even if mPhotos changes meanwhile.
        ArrayList<Bitmap> photos = new ArrayList<>(mPhotos);
        SubmissionFragment.inBackground(getActivity(), () -> {
            ContentManager cm = new ContentManager();
            String eeClId = PersistenceHelper.userInfo.getEeClId();
            for (int i = 0; i < photos.size(); i++) {
                Asset asset = new Asset();
                // The 1-based index keeps names apart when photos share a timestamp; the third
                // photo's name ends in _3.jpg.
                asset.setName("photoclaim_" + eeClId + "_" + Utils.getDateTime() + "_" + (i + 1) + ".jpg");
                asset.setMimeType(Constants.MIME_TYPE_IMAGE);
                asset.setBlob(Utils.encodeImage(photos.get(i), Constants.IMAGE_JPEG_QUALITY));
                PhotoClaim claim = new PhotoClaim();
                claim.setPhotoClaim(asset);
                // Without arguments the benefit id is null.
                claim.setBenefitId(getArguments() == null ? null : getArguments().getString("benefitId"));
                // The total count goes with every upload. A null result stops the loop with an
                // IOException: later photos are not sent, processing is not requested, and nothing
                // here undoes earlier uploads.
                if (cm.uploadPhotoClaim(claim, eeClId, photos.size()) == null) {
                    throw new IOException("photo " + (i + 1) + " was not uploaded");
                }
            }
            // Reached only after every photo's upload returned a result.
            ArrayList<PhotoClaim> processed = cm.processPhotoClaimsInQueue(eeClId);
            // The returned step applies the result; since photos are cleared only here, a failed
            // submit leaves them for another try.
            return () -> {
                mProcessed = processed;
                mPhotos.clear();
                showStep(Step.PHOTO_CLAIM_RESULT);
            };
        });
    }
}
