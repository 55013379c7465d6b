/*
 * Manages batches of QR codes: it lists batches, creates them, soft-deletes them, reports their
 * status and gives download links for each batch's zip of PNG images. The add method only stores a
 * batch row and hands its id to the event provider, while createQrcode does the generation for an
 * existing batch id. For each code it inserts a row, draws the image and adds it to a temporary
 * zip, and it records progress on the batch as it goes. The zip is then uploaded to Alibaba Cloud
 * OSS when the system property equals "Jubeer", and through S3Utils otherwise. The same property
 * selects how downloadUrl builds a link, so upload paths and download links must stay in step.
 */
package com.brivitra.management.impl;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.model.PutObjectRequest;
import com.brivitra.commons.exception.BaseException;
import com.brivitra.constant.ExecStatusEnum;
import com.brivitra.constant.IsActivatedEnum;
import com.brivitra.constant.IsDeletedEnum;
import com.brivitra.constant.JubeerHostConstant;
import com.brivitra.management.QrcodeBatchService;
import com.brivitra.management.dal.QrcodeBatchDalMapper;
import com.brivitra.management.dal.dto.QrcodeBatchListQueryDTO;
import com.brivitra.management.dao.AutoQrcodeMapper;
import com.brivitra.management.dao.model.AutoQrcode;
import com.brivitra.management.dao.model.AutoQrcodeBatch;
import com.brivitra.management.dao.model.AutoQrcodeBatchExample;
import com.brivitra.management.dto.QrcodeBatchDTO;
import com.brivitra.management.dto.QrcodeBatchExecStatusDTO;
import com.brivitra.management.dto.QrcodeBatchListDTO;
import com.brivitra.management.event.SimpleEventProvider;
import com.brivitra.management.exception.QrcodeBatchExecutingException;
import com.brivitra.microservice.common.Page;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;
import com.brivitra.util.S3Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 二维码批次
 */

@Service
public class QrcodeBatchServiceImpl implements QrcodeBatchService {

    private static final Logger log = LoggerFactory.getLogger(QrcodeBatchServiceImpl.class);

    @Autowired
    private SimpleEventProvider simpleEventProvider;

    @Autowired
    private QrcodeBatchDalMapper qrcodeBatchDalMapper;

    @Autowired
    private AutoQrcodeMapper qutoQrcodeMapper;

    @Autowired
    private S3Utils s3Utils;

    /**
     * Jubeer  -> 阿里云
     */
    @Value("${com.system:}")
    private String system;
    /**
     * Endpoint, credentials and bucket are read only on the OSS branch, and each defaults to an
     * empty string when its property is absent.
     */
    @Value("${com.aliyun.oss.endpoint.internal:}")
    private String endpoint;
    @Value("${com.aliyun.oss.accessKeyId:}")
    private String accessKeyId;
    @Value("${com.aliyun.oss.accessKeySecret:}")
    private String accessKeySecret;
    @Value("${com.aliyun.oss.bucketName:}")
    private String bucketName;
    /**
     * Public host prefix used by downloadUrl on the OSS branch to build a direct link.
     */
    @Value("${com.aliyun.oss.bucketHost.external:}")
    private String bucketHost;

    @Autowired
    private JubeerHostConstant jubeerHostConstant;

    /**
     * 批量二维码压缩包 统一文件夹
     */
    private final String QRCODE_BATCH_FOLDER = "qrcode-batch";
    /**
     * Pixel size of each generated QR image, with FORMAT as its image type and SUFFIX as the
     * archive extension.
     */
    private final int WIDTH = 128;
    private final int HEIGHT = 128;
    private final String FORMAT = "png";
    private final String SUFFIX = "zip";
    /**
     * Shared zxing hints for every image: UTF-8 content, error correction level M and no
     * quiet-zone margin.
     */
    private static final HashMap HINTS = new HashMap();
    static{
        HINTS.put(EncodeHintType.CHARACTER_SET, "utf-8");
        HINTS.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        HINTS.put(EncodeHintType.MARGIN, 0);
    }

    /**
     * 列表
     * @param page
     * @return
     */
    @Override
    public QrcodeBatchListDTO searchList(Page page) {

        // 没有批次
        AutoQrcodeBatchExample autoQrcodeBatchExample = new AutoQrcodeBatchExample();
        // Counts only batches whose deleted flag is not YES, so the total can differ from the page
        // size returned below.
        autoQrcodeBatchExample.createCriteria().andIsDeletedNotEqualTo(IsDeletedEnum.YES.value);
        long total = qrcodeBatchDalMapper.countByExample(autoQrcodeBatchExample);
        // With no live batches the page query is skipped and an empty result with total 0 is
        // returned.
        if (total == 0) return new QrcodeBatchListDTO(0);


        List<QrcodeBatchListQueryDTO> qrcodeBatchListQueryDTOList = qrcodeBatchDalMapper.searchList(page);

        QrcodeBatchListDTO qrcodeBatchListDTO = new QrcodeBatchListDTO((int)total);
        if (qrcodeBatchListQueryDTOList == null || qrcodeBatchListQueryDTOList.isEmpty()) return qrcodeBatchListDTO;

        List<QrcodeBatchDTO> qrcodeBatchDTOList = new ArrayList<>();
        qrcodeBatchListQueryDTOList.forEach(qrcodeBatchListQueryDTO -> {
            QrcodeBatchDTO qrcodeBatchDTO = new QrcodeBatchDTO();
            BeanUtils.copyProperties(qrcodeBatchListQueryDTO, qrcodeBatchDTO);

            // Each row gets a fresh link, so on the S3 branch every listing signs new five-minute
            // URLs.
            qrcodeBatchDTO.setDownloadUrl(downloadUrl(qrcodeBatchDTO.getBatchNum()));
            qrcodeBatchDTOList.add(qrcodeBatchDTO);
        });

        qrcodeBatchListDTO.setQrcodeBatchDTOList(qrcodeBatchDTOList);

        return qrcodeBatchListDTO;
    }


    /**
     * 添加批次
     * @param number
     */
    @Override
    public void add(Integer number) {

        // A logged-in staff member must be in the thread-local, since its staff id is read as the
        // creator.
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();

        // The batch number is the current millisecond count followed by three random digits, for
        // example a 13-digit count plus "123", giving a 16-digit string that names the zip.
        String batchNum = System.currentTimeMillis() + RandomStringUtils.randomNumeric(3);
        // 创建批次
        AutoQrcodeBatch autoQrcodeBatch = new AutoQrcodeBatch();
        autoQrcodeBatch.setCount(number);
        autoQrcodeBatch.setBatchNum(batchNum);
        autoQrcodeBatch.setCreator(loginStaffDTO.getStaffId());
        autoQrcodeBatch.setCreateTime(new Date());
        qrcodeBatchDalMapper.insertSelective(autoQrcodeBatch);

        try {
            // Only the batch id is sent; the row must already be inserted so the id is set. If
            // sending throws, the batch is marked FAIL instead of being left waiting.
            simpleEventProvider.sendQrcodeBatchCreate(autoQrcodeBatch.getId());
        } catch (Exception e) {
            autoQrcodeBatch.setExecStatus(ExecStatusEnum.FAIL.value);
            qrcodeBatchDalMapper.updateByPrimaryKeySelective(autoQrcodeBatch); // 更新为执行失败状态
        }


    }

    @Override
    public void createQrcode(Long id) {
        // The batch must exist; its count drives the loop and its batch number names the zip.
        AutoQrcodeBatch autoQrcodeBatch = qrcodeBatchDalMapper.selectByPrimaryKey(id);

        ZipArchiveOutputStream zaos = null;
        OSS ossClient = null;
        File zipFile = null;
        try {
            String zipName = autoQrcodeBatch.getBatchNum() + "." + this.SUFFIX;
            // The temp file uses the folder name as prefix and the zip name as suffix, and the
            // finally block deletes it.
            zipFile = File.createTempFile(this.QRCODE_BATCH_FOLDER, zipName);
            zaos = new ZipArchiveOutputStream(zipFile);
            // AsNeeded lets the archive switch to Zip64 only when the entry count or size goes
            // past the plain zip limits.
            zaos.setUseZip64(Zip64Mode.AsNeeded);

            for (int i = 0; i < autoQrcodeBatch.getCount(); i++) {
                // 1.创建二维码记录，返回二维码ID, 便于生成二维码编号
                AutoQrcode autoQrcode = new AutoQrcode();
                String code = UUID.randomUUID().toString();
                autoQrcode.setCode(code);
                autoQrcode.setIsActivated(IsActivatedEnum.NO.value);
                autoQrcode.setCreateTime(new Date());
                autoQrcode.setUpdateTime(new Date());
                autoQrcode.setQrcodeBatchId(id);
                // The row is inserted first because its id, read on the next line, becomes the
                // image file name; for example id 42 gives "0000000042.png".
                qutoQrcodeMapper.insertSelective(autoQrcode);
                String qrcodeNumber = new DecimalFormat("0000000000").format(autoQrcode.getId());

                // 2.获取二维码内容，生成二维码
                String host = jubeerHostConstant.getH5Web() + "?code=" + code;
                // The QR content is the H5 page address with the random UUID as its code
                // parameter, so scanning leads to that record.
                BitMatrix bitMatrix = new MultiFormatWriter().encode(host,
                        BarcodeFormat.QR_CODE, this.WIDTH, this.HEIGHT, HINTS);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(32);
                BufferedImage image = MatrixToImageWriter.toBufferedImage(bitMatrix);
                // Turns off ImageIO's disk cache, so the PNG is encoded fully in memory.
                ImageIO.setUseCache(false);
                ImageIO.write(image, this.FORMAT, byteArrayOutputStream);

                // 3.写入zip
                ZipArchiveEntry zipArchiveEntry = new ZipArchiveEntry(qrcodeNumber + "." + FORMAT);
                // An entry must be opened before its bytes are written and closed before the next
                // one is opened.
                zaos.putArchiveEntry(zipArchiveEntry);

                // Write failures are rethrown unchecked so the outer catch still marks the batch
                // FAIL.
                try {
                    zaos.write(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size());
                    zaos.closeArchiveEntry();

                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

                // 4.每10个 更新一次进度
                if (i % 10 ==0) {
                    // Progress is saved when i is 0, 10, 20 and so on; for a count of 25 endCount
                    // goes 0, 10, 20, and only the final update sets it to 25.
                    autoQrcodeBatch.setEndCount(i);
                    qrcodeBatchDalMapper.updateByPrimaryKeySelective(autoQrcodeBatch);
                }
            }

            // finish writes the zip's central directory; the file would not be a readable archive
            // if it were uploaded before this.
            zaos.finish();

            // 上传压缩文件
            if ("Jubeer".equals(system)) {
                // Jubeer -> 阿里云
                ossClient = new OSSClientBuilder().build(endpoint, accessKeyId, accessKeySecret);
                // The object key is the batch folder plus the zip name, the same path downloadUrl
                // builds on this branch.
                PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, QRCODE_BATCH_FOLDER + File.separatorChar + zipName, zipFile);
                ossClient.putObject(putObjectRequest);
            } else {
                // -> s3
                s3Utils.uploadFile(zipFile, QRCODE_BATCH_FOLDER + "/" + zipName);

            }

            // 更新批次
            autoQrcodeBatch.setEndTime(new Date());
            // The batch is marked FINISH with endCount equal to count only after the upload
            // succeeded.
            autoQrcodeBatch.setEndCount(autoQrcodeBatch.getCount());
            autoQrcodeBatch.setExecStatus(ExecStatusEnum.FINISH.value);
            qrcodeBatchDalMapper.updateByPrimaryKeySelective(autoQrcodeBatch);

        } catch (Exception e) {
            // Any failure, including an upload failure, leaves the batch as FAIL. QR rows
            // inserted before the failure are kept.
            log.error("批量二维码创建失败", e);
            // 更新批次
            autoQrcodeBatch.setExecStatus(ExecStatusEnum.FAIL.value);
            qrcodeBatchDalMapper.updateByPrimaryKeySelective(autoQrcodeBatch);
        } finally {
            // Closing, client shutdown and temp-file deletion run on both success and failure,
            // each guarded because a failure may stop the try before that resource was created.
            if (zaos != null) {
                try {
                    zaos.close();
                } catch (IOException e) {
                    log.error("生成批量二维码图片异常", e);
                }
            }

            if (ossClient != null) {
                ossClient.shutdown();
            }

            if (zipFile != null) {
                zipFile.delete();
            }

        }

    }

    /**
     * 删除批次
     * @param id
     */
    @Override
    public void delete(Long id) {

        // The batch must exist; a missing id fails when its status is read.
        AutoQrcodeBatch autoQrcodeBatch = qrcodeBatchDalMapper.selectByPrimaryKey(id);
        // A batch still EXECUTING cannot be deleted, since createQrcode would keep updating it.
        if (ExecStatusEnum.EXECUTING.value.equals(autoQrcodeBatch.getExecStatus())) {
            throw new QrcodeBatchExecutingException();
        }

        // Deletion only sets the flag; the batch and its QR rows stay stored, and listing and
        // download skip it.
        autoQrcodeBatch.setIsDeleted(IsDeletedEnum.YES.value);
        qrcodeBatchDalMapper.updateByPrimaryKeySelective(autoQrcodeBatch);

    }

    /**
     * 查询结果
     * @param ids
     * @return
     */
    @Override
    public List<QrcodeBatchExecStatusDTO> searchExecStatus(String ids) {
        List<QrcodeBatchExecStatusDTO> qrcodeBatchExecStatusDTOList = new ArrayList<>();

        try {
            // Ids are comma-separated, for example "3,7" gives ids 3 and 7; a string of only
            // commas splits to an empty array and is rejected below.
            String[] s = ids.split(",");

            List<String> idList = Arrays.asList(s);
            if (idList.isEmpty()) throw new BaseException("数据异常");

            idList.forEach(idStr -> {
                // A non-numeric entry makes parseLong throw, which fails the whole call.
                AutoQrcodeBatch autoQrcodeBatch = qrcodeBatchDalMapper.selectByPrimaryKey(Long.parseLong(idStr));
                // Missing batches and any batch whose deleted flag is not NO are left out rather
                // than reported.
                if (autoQrcodeBatch == null || !IsDeletedEnum.NO.value.equals(autoQrcodeBatch.getIsDeleted())) return;

                QrcodeBatchExecStatusDTO qrcodeBatchExecStatusDTO = new QrcodeBatchExecStatusDTO();
                BeanUtils.copyProperties(autoQrcodeBatch, qrcodeBatchExecStatusDTO);

                qrcodeBatchExecStatusDTOList.add(qrcodeBatchExecStatusDTO);
            });

        } catch (Exception e) {
            throw e;
        }

        return qrcodeBatchExecStatusDTOList;
    }

    @Override
    public String download(Long id) {
        // Both a missing batch and a deleted one give null instead of a link.
        AutoQrcodeBatch autoQrcodeBatch = qrcodeBatchDalMapper.selectByPrimaryKey(id);
        if (autoQrcodeBatch == null) {
            return null;
        }

        if (IsDeletedEnum.YES.value.equals(autoQrcodeBatch.getIsDeleted())) {
            return null;
        }

        return downloadUrl(autoQrcodeBatch.getBatchNum());
    }

    /**
     * Builds the link from the batch number alone, so it must match the key used at upload; on the
     * OSS branch batch "123" gives bucketHost, the separator, "qrcode-batch", the separator and
     * "123.zip".
     */
    private String downloadUrl(String batchNum) {
        // 外网下载地址
        if ("Jubeer".equals(system)) {
            // Jubeer -> 阿里云  直接下载
            return bucketHost + File.separatorChar + QRCODE_BATCH_FOLDER + File.separatorChar + batchNum + "." + SUFFIX;
        }
        // -> s3: the link is signed and expires five minutes after it is made.
        return s3Utils.downloadByExpire(QRCODE_BATCH_FOLDER + "/" + batchNum + "." + SUFFIX, DateUtils.addMinutes(new Date(), 5)); // 5分钟 下载时效
    }
}
