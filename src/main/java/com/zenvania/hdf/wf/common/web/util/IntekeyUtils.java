/*
 * Sends an uploaded file to a remote decryption endpoint and returns the decrypted bytes as a
 * stream. DecryptFile signs the call with the app code, a millisecond timestamp and an MD5 digest.
 * It copies the upload to a temporary file through transferToFile so it can be posted as multipart
 * form data, and deletes that file once the exchange ends.
 */
package com.zenvania.hdf.wf.common.web.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.DigestUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

/**
 * 桌面智控 DLP 客户端请求的接口协议
 *
 */
public class IntekeyUtils {

    private static final Logger logger = LoggerFactory.getLogger(IntekeyUtils.class);

    /**
     * 申请解密后的文件
     * @param url 解密接口Url
     * @param appCode 应用系统代码
     * @param secretKey 与应用代码对应的密钥，用于签名
     * @param multipartFile 待解密文件
     * @return 解密后的文件（输入流）
     */
    public static InputStream DecryptFile(String url, String appCode, String secretKey, MultipartFile multipartFile) {
        // Logs the local wall-clock time of the call in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        logger.info("解密时间：" + format.format(new Date()));

        //使用 RestTemplate 解密文件
        Long time = new Date().getTime();
        // Lowercase hex MD5 of secretKey followed by the decimal timestamp, encoded with the
        // platform charset; e.g. secret "k" and time 1234 hash the string "k1234".
        String sign = DigestUtils.md5DigestAsHex((secretKey + time).getBytes());
        // The same time value goes into the query; all values are appended as they are, without
        // URL encoding.
        url = url + "?appCode=" + appCode + "&time=" + time + "&sign=" + sign;
        //将 multipartFile 转化为 File，便于放到 http req 中
        File file = transferToFile(multipartFile);

        RestTemplate restTemplate = new RestTemplate();
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        FileSystemResource fileSystemResource = new FileSystemResource(file);

        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // The form carries the file part plus the original name as a separate "filename" field.
        form.add("file", fileSystemResource);
        form.add("filename", multipartFile.getOriginalFilename());
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(form, headers);
        ResponseEntity<byte[]> responseEntity;
        try {
            // With RestTemplate's default error handling a 4xx or 5xx status throws, and the
            // finally block below still removes the temporary file.
            responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, byte[].class);
        } finally {
            //请求结束后删除临时文件
            file.delete();
        }

        //将 responseEntity 返回的 byte 数组转化为 输入流
        return new ByteArrayInputStream(responseEntity.getBody());
    }

    /**
     * MultipartFile转File
     */
    private static File transferToFile(MultipartFile multipartFile) {
        //使用 java 创建的临时文件，再用 MultipartFile.transferTo() 方法写入
        File file = null;
        try {
            // getName strips any directory part the client sent with the original name.
            String originalFilename = new File(multipartFile.getOriginalFilename()).getName();
            int index = originalFilename.lastIndexOf(".");
            // Splits at the last dot: "abc.5.5.xml" gives prefix "abc.5.5" and suffix "xml". A
            // name without a dot gives a null suffix, for which Files.createTempFile uses ".tmp".
            String prefix = index < 0 ? originalFilename : originalFilename.substring(0, index);
            String suffix = index < 0 ? null : originalFilename.substring(index + 1);

            // The suffix is passed without its dot, so the temporary name ends in "xml" rather
            // than ".xml".
            file = Files.createTempFile(prefix, suffix).toFile();
            // The empty temporary file is removed so that only its unique path is kept as the
            // target for transferTo.
            file.delete();
            multipartFile.transferTo(file);
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, so DecryptFile declares no checked exception.
            throw new UncheckedIOException(e);
        }
        return file;
    }

    /**
     * Prints the prefix and suffix split for a sample name with several dots; nothing else in this
     * class calls it.
     */
    public static void main(String[] args) {
        String originalFilename = "abc.5.5.xml";
        int index = originalFilename.lastIndexOf(".");
        System.out.println(originalFilename.substring(0, index) + "||||||||||||" + originalFilename.substring(index+1));
    }

}
