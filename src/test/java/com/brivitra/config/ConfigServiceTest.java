/*
 * Calls ConfigService inside the full application context and checks what the platform answers for
 * regions (including their Redis caching), MCC codes, bank lookup by card number, branch search,
 * error answers, file upload and preview, picture recognition and the enum catalogue. Helper
 * methods build the upload and recognition commands. png draws a small image so that uploads carry
 * real image bytes.
 */
package com.brivitra.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivitra.commons.exception.BaseException;
import com.brivitra.config.command.PictureDiscernCommand;
import com.brivitra.config.command.UploadFileCommand;
import com.brivitra.config.dto.EnumDTO;
import com.brivitra.config.dto.MccDTO;
import com.brivitra.config.dto.OpenBankNumDTO;
import com.brivitra.config.dto.PictureDiscernDTO;
import com.brivitra.config.dto.RegionDTO;
import com.brivitra.config.dto.UploadFileDTO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.client.RestTemplate;

/**
 * Against the signing platform's and the picture-recognition stand-ins (stubs/server, data in stubs/server/data).
 */
@SpringBootTest
class ConfigServiceTest {

    @Autowired
    private ConfigService configService;
    @Autowired
    private StringRedisTemplate redis;
    @Autowired
    private RestTemplate restTemplate;

    private UploadFileDTO upload(String name, byte[] bytes) {
        UploadFileCommand command = new UploadFileCommand();
        // File type and pay channel stay fixed, so tests vary only the file name and bytes.
        command.setFileType("01");
        command.setPayChannel("WXPAY");
        command.setFile(new MockMultipartFile("file", name, "image/png", bytes));
        return configService.uploadFile(command);
    }

    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 8 by 8 RGB image written as PNG, enough to be a decodable picture.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private PictureDiscernDTO discern(String link, String type) {
        PictureDiscernCommand command = new PictureDiscernCommand();
        command.setPreviewLink(link);
        command.setType(type);
        return configService.getPictureDiscern(command);
    }

    @Test
    void regionsMccBankAndBranchesComeFromThePlatform() {
        RegionDTO beijing = configService.getRegion().get(0);
        assertEquals("北京市", beijing.getLabel());
        assertEquals("110101", beijing.getChildren().get(0).getChildren().get(0).getValue());
        // getRegion is cached under a key built from the CACHE:CONFIG prefix and the
        // implementation's full method name. Renaming that class or method changes the key this
        // line checks.
        assertTrue(redis.hasKey("CACHE:CONFIG::com.brivitra.config.impl.ConfigServiceImpl.getRegion"));
        MccDTO restaurant = configService.getMcc().get(0).getChildren().get(0);
        // The expected fullValue is two comma-separated values, not only the child's own code.
        assertEquals("1,5812", restaurant.getFullValue());
        assertEquals("中国工商银行", configService.searchBankName("6222021234567890123", "WXPAY").getBankName());
        // A branch search by keyword returns two branches in the platform's order, and the first
        // one's clearing bank number is checked.
        List<OpenBankNumDTO> branches = configService.searchOpenBankNum("杭州西湖");
        assertEquals(2, branches.size());
        assertEquals("102331000079", branches.get(0).getClearingBank());
    }

    @Test
    void aPlatformErrorAnswerIsRaised() {
        // An error answer is raised as a BaseException that keeps the platform's code. Its message
        // puts a fixed label before the platform's own text.
        BaseException error = assertThrows(BaseException.class, () -> configService.searchBankName("9999", "WXPAY"));
        assertEquals("BANK_NOT_FOUND", error.getCode());
        assertEquals("聚合接口返回错误：未找到卡号所属银行", error.getMessage());
    }

    @Test
    void anUploadedFileIsKeptByThePlatform() throws IOException {
        byte[] png = png();
        UploadFileDTO uploaded = upload("licence.png", png);
        // Fetching the preview link over HTTP must return exactly the uploaded bytes.
        assertArrayEquals(png, restTemplate.getForObject(uploaded.getPreviewLink(), byte[].class));
    }

    @Test
    void aPictureIsRecognised() throws IOException {
        // Recognition runs on the preview link of a fresh upload, so upload and recognition are
        // exercised together.
        PictureDiscernDTO licence = discern(upload("licence.png", png()).getPreviewLink(), "5");
        assertEquals("91330106MA2B000001", licence.getCompanyTaxNo());
        assertEquals("2018-05-20", licence.getBusinessLicenseStartTime());
        // businessTermIsLong is a Boolean; assertTrue unboxes it and would throw if it were null.
        assertTrue(licence.getBusinessTermIsLong());
    }

    @Test
    void aBadPictureLinkIsARecognitionError() {
        // Text bytes under a .png name pass the upload but cannot be read as an image.
        String notAnImage = upload("notes.png", "not an image".getBytes()).getPreviewLink();
        // An undecodable file and a link to nothing must both give error code 100, so the two
        // failures are not told apart.
        for (String link : new String[]{notAnImage, notAnImage + "-missing"}) {
            BaseException error = assertThrows(BaseException.class, () -> discern(link, "1"));
            assertEquals("100", error.getCode());
        }
    }

    @Test
    void enumsListTheProjectsAndThePrivilegeLibrarysConstants() {
        List<EnumDTO> enums = configService.enumList();
        // One project enum is checked by type, and one privilege-library enum by its entry named 是
        // with value 1. The comparison with 1L unboxes the value, so a null would throw.
        assertTrue(enums.stream().anyMatch(e -> "SexEnum".equals(e.getType()) && e.getValue() != null));
        assertTrue(enums.stream().anyMatch(e -> "MageIsAdminEnum".equals(e.getType()) && "是".equals(e.getName()) && e.getValue() == 1L));
    }
}
