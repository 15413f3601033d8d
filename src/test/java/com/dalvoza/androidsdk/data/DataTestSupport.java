package com.dalvoza.androidsdk.data;

import android.content.Context;
import com.dalvoza.androidsdk.SdkTestSupport;
import com.dalvoza.androidsdk.dsmodels.DSCacheable;
import com.dalvoza.androidsdk.dsmodels.DSDocument;
import com.dalvoza.androidsdk.dsmodels.DSRecipientType;
import com.dalvoza.androidsdk.dsmodels.DSTab;
import com.dalvoza.androidsdk.dsmodels.DSTabType;
import com.dalvoza.androidsdk.dsmodels.DSTemplateDefinition;
import com.dalvoza.androidsdk.dsmodels.DSTemplateRecipient;
import com.dalvoza.androidsdk.core.security.DSMSecureFile;
import com.dalvoza.androidsdk.util.PdfUtils;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.Arrays;
import java.util.Collections;
import org.robolectric.RuntimeEnvironment;

/** The app's part in the SDK data tests: the seeded template as an app passes it, calls made as the SDK makes them. */
final class DataTestSupport {
    private DataTestSupport() {}

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-in's template t-4001 as the app has it: one member role with a signature and a text tab. */
    static DSTemplateDefinition template(String lastModified) {
        DSTemplateRecipient member = new DSTemplateRecipient("1", DSRecipientType.SIGNER);
        member.setRoleName("Member");
        member.setRoutingOrder(1);
        DSTab sign = new DSTab.Builder().documentId("1").recipientId("1").type(DSTabType.SIGNATURE)
                .pageNumber(1).xPosition(100).yPosition(600).build();
        DSTab name = new DSTab.Builder().documentId("1").recipientId("1").type(DSTabType.TEXT)
                .pageNumber(1).xPosition(100).yPosition(500).tabLabel("name").build();
        member.setTabs(Arrays.asList(sign, name));
        DSDocument document = new DSDocument("1", "beneficiary.pdf", "");
        document.setPages(1);
        return new DSTemplateDefinition("t-4001", new DSCacheable(true, null), "Beneficiary form", null, null,
                "Please sign the beneficiary form", lastModified, 1, null, null, null,
                Collections.singletonList(member), Collections.singletonList(document), null);
    }

    /** The result of a database or network call, made on an io thread as the SDK's delegates make them. */
    static <T> T io(Callable<Single<T>> call) {
        return Single.defer(call).subscribeOn(Schedulers.io()).blockingGet();
    }

    /** The result of a call whose result comes back on the main thread. */
    static <T> T main(Single<T> single) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        single.subscribe(outcome::set, outcome::set);
        SdkTestSupport.idleUntil(() -> outcome.get() != null);
        if (outcome.get() instanceof RuntimeException) throw (RuntimeException) outcome.get();
        @SuppressWarnings("unchecked") T result = (T) outcome.get();
        return result;
    }

    /** The text of a document file the SDK wrote: plain, or encrypted through the SDK's secure file. */
    static String pdfText(String path) throws Exception {
        File file = new File(path.replace("file://", ""));
        InputStream in = PdfUtils.INSTANCE.isPDFValid(file) ? new FileInputStream(file)
                : new DSMSecureFile.Builder(context(), file).build().getFileInputStream();
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
