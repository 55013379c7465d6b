/*
 * Base of the message-job tests. Each test starts work through a service, the listener of the
 * subclass's mode does it in the background, and await polls until the result appears.
 * ownTopicAndGroups fills a DynamicPropertyRegistry so that each mode listens on a topic and
 * groups of its own. The first test follows a QR batch from add to rows, zip, download and delete.
 * The second follows an agent's company to its UNIPAY number, and back again after the number is
 * cleared.
 */
package com.brivitra.management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brivitra.management.command.ListCompanyBusinessCommand;
import com.brivitra.management.dal.QrcodeBatchDalMapper;
import com.brivitra.management.dao.AutoQrcodeMapper;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoCompanyExample;
import com.brivitra.management.dao.model.AutoQrcodeBatch;
import com.brivitra.management.dao.model.AutoQrcodeExample;
import com.brivitra.management.dto.QrcodeBatchDTO;
import com.brivitra.management.exception.QrcodeBatchExecutingException;
import com.brivitra.microservice.common.Page;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.test.context.DynamicPropertyRegistry;

/**
 * The jobs a message finishes, run by the listeners of one rocketmq.system mode (a subclass each), on a
 * topic and groups of that mode's own: a QR batch becomes rows and a zip in the storage of com.system, and
 * an added company gets its UNIPAY number.
 */
abstract class MessageJobs extends OrgTestSupport {

    @Autowired
    private QrcodeBatchService qrcodeBatchService;
    @Autowired
    private UnipayService unipayService;
    @Autowired
    private QrcodeBatchDalMapper batchMapper;
    @Autowired
    private AutoQrcodeMapper qrcodeMapper;
    @Value("${jubeer.host.h5-web}")
    private String h5Web;

    /** A new topic and groups per mode, after the topic set outside (which isolates runs). */
    static void ownTopicAndGroups(DynamicPropertyRegistry registry, String mode) {
        // Suffixing the mode keeps modes apart: mode X with no property set gives SIMPLE_TOPIC_X
        // and group GID_QRCODE_BATCH_SIMPLE_TOPIC_X. The group ids follow the topic, so they are
        // new whenever it is.
        String topic = System.getProperty("rocketmq.simple.topic", "SIMPLE_TOPIC") + "_" + mode;
        registry.add("rocketmq.simple.topic", () -> topic);
        registry.add("rocketmq.qrcode.batch.groupId", () -> "GID_QRCODE_BATCH_" + topic);
        registry.add("rocketmq.management.merchantCreateToUnipay.groupId", () -> "GID_UNIPAY_" + topic);
    }

    /** Polls until the value is not null or blank; a new topic can take a consumer ~50 s to see. */
    static <T> T await(Callable<T> value) throws Exception {
        // The loop's update clause sleeps 500 ms after each try, for up to 90 s.
        for (long end = System.currentTimeMillis() + 90_000; System.currentTimeMillis() < end; Thread.sleep(500)) {
            T v = value.call();
            // An empty string counts as not ready, so a blank column can be awaited just like a
            // null.
            if (v != null && !"".equals(v)) {
                return v;
            }
        }
        // After the deadline the last value is returned as it is, even if null or blank, and the
        // caller's assertion fails on it.
        return value.call();
    }

    @Test
    void aBatchBecomesUnactivatedQrcodesAndAZipOfTheirImagesInStorage() throws Exception {
        Long staffId = isvLogin().getStaffId();
        // Adds a batch of 12. The first row of a one-row first page is taken as this batch.
        qrcodeBatchService.add(12);
        Page first = new Page();
        first.setOffset(0);
        first.setLimit(1);
        QrcodeBatchDTO batch = qrcodeBatchService.searchList(first).getQrcodeBatchDTOList().get(0);
        assertEquals(staffId, batch.getCreator());
        Long id = batch.getId();
        // Waits for the first status row whose status has left 0, and expects status 1 with all 12
        // codes done.
        assertEquals("1 12", await(() -> qrcodeBatchService.searchExecStatus(id.toString()).stream()
                .filter(s -> s.getExecStatus() != 0).map(s -> s.getExecStatus() + " " + s.getEndCount()).findFirst().orElse(null)));
        AutoQrcodeExample ofBatch = new AutoQrcodeExample();
        ofBatch.createCriteria().andQrcodeBatchIdEqualTo(id).andIsActivatedEqualTo((byte) 0);
        assertEquals(12, qrcodeMapper.countByExample(ofBatch));

        String listed = qrcodeBatchService.searchList(first).getQrcodeBatchDTOList().get(0).getDownloadUrl();
        String link = qrcodeBatchService.download(id);
        // Stripping everything after '?' compares the links without their query, so .../a.zip?x=1
        // becomes .../a.zip?. Only the query may differ between the listed link and the download
        // link.
        assertEquals(listed.replaceAll("\\?.*", "?"), link.replaceAll("\\?.*", "?"));
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new URL(listed).openStream())) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                names.add(entry.getName());
                // Each entry is a PNG named after its QR row id. Decoding it must give the H5
                // address with that row's code, and the row must belong to this batch.
                String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(
                        ImageIO.read(zip)))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
                long qrcodeId = Long.parseLong(entry.getName().replace(".png", ""));
                assertEquals(h5Web + "?code=" + qrcodeMapper.selectByPrimaryKey(qrcodeId).getCode(), text);
                assertEquals(id, qrcodeMapper.selectByPrimaryKey(qrcodeId).getQrcodeBatchId());
            }
        }
        assertEquals(12, names.size());
        // Each name is a 10-character id plus .png.
        assertEquals(10, names.get(0).length() - 4);
        try (ZipInputStream zip = new ZipInputStream(new URL(link).openStream())) {
            assertEquals(names.get(0), zip.getNextEntry().getName());
        }

        qrcodeBatchService.delete(id);
        // After delete, the batch has neither a download link nor any status rows.
        assertNull(qrcodeBatchService.download(id));
        assertEquals(List.of(), qrcodeBatchService.searchExecStatus(id.toString()));
        AutoQrcodeBatch executing = new AutoQrcodeBatch();
        executing.setBatchNum("E" + System.nanoTime());
        executing.setCount(1);
        // A batch row written straight through the mapper, which no job has run, cannot be
        // deleted.
        batchMapper.insertSelective(executing);
        assertThrows(QrcodeBatchExecutingException.class, () -> qrcodeBatchService.delete(executing.getId()));
    }

    @Test
    void anAddedAgentsCompanyGetsItsUnipayNumberAndCheckAndSetGivesItBack() throws Exception {
        isvLogin();
        AutoCompanyExample byName = new AutoCompanyExample();
        byName.createCriteria().andNameEqualTo(addAgent().getName());
        AutoCompany company = autoCompanyMapper.selectByExample(byName).get(0);
        String number = await(() -> autoCompanyMapper.selectByPrimaryKey(company.getId()).getOpenMerchantNum());
        // The listener fills in the company's number in the background, and the number starts with
        // U.
        assertEquals('U', number.charAt(0));

        // Blanked with an empty string rather than null, which a selective update would skip, so
        // the column really changes.
        company.setOpenMerchantNum("");
        autoCompanyMapper.updateByPrimaryKeySelective(company);
        ListCompanyBusinessCommand command = new ListCompanyBusinessCommand();
        command.setCompanyId(company.getId());
        unipayService.checkAndSetCompanyBlankOpenMerchantNum(command);
        // checkAndSet fills the blank number again, with the same value as before.
        assertEquals(number, await(() -> autoCompanyMapper.selectByPrimaryKey(company.getId()).getOpenMerchantNum()));
    }
}
