/*
 * Turns the OCR card service's JSON reply into an AliYunCardResp tree. Each entry of the outputs
 * array becomes a CardOutput. Its outputValue string is parsed again into an OutputValue, and the
 * nested dataValue string is parsed a third time into a DataValue. Parsing runs in one pass and
 * keeps no shared state.
 */
package com.bramero.wechat.library_cardholder.net.aliyun;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.bramero.wechat.library_cardholder.model.to.resp.aliyun.AliYunCardResp;
import com.bramero.wechat.library_cardholder.model.to.resp.aliyun.CardOutput;
import com.bramero.wechat.library_cardholder.model.to.resp.aliyun.DataValue;
import com.bramero.wechat.library_cardholder.model.to.resp.aliyun.OutputValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阿里云数据解析类
 * 
 * 
 */
public class JsonParser {
    /**
     * 获取阿里云名片解析结果
     * 
     * @param results 解析json串
     * @return 解析结果实体对象
     */
    public static AliYunCardResp parseAliyunCardResult(String results) {
        // A null input yields null, while malformed input still yields a response object.
        if (null == results) {
            return null;
        }
        AliYunCardResp aliYunCardResp = new AliYunCardResp();
        // Any missing key or wrong type throws JSONException and ends the loop at once. Because
        // setOutputs runs only after the loop, the caller gets null outputs, never a partial list.
        try {
            // 获取OCR分析结果信息
            JSONObject resultsData = JSONObjectInstrumentation.init(results);
            JSONArray outPuts = resultsData.getJSONArray("outputs");
            List<CardOutput> cardOutputs = new ArrayList<>();
            CardOutput cardOutput;
            for (int i = 0; i < outPuts.length(); i++) {
                JSONObject outPut = outPuts.getJSONObject(i);
                cardOutput = new CardOutput();

                cardOutput.setOutputLabel(outPut.getString("outputLabel"));
                cardOutput.setOutputMulti(outPut.getString("outputMulti"));

                // outputValue arrives as a string holding JSON, so it is read with getString and
                // parsed again.
                JSONObject outPutValue =
                        JSONObjectInstrumentation.init(outPut.getString("outputValue"));
                OutputValue outputValue = new OutputValue();

                outputValue.setDataType(outPutValue.getInt("dataType"));

                // 获取返回实体对象信息
                JSONObject dataValue = JSONObjectInstrumentation.init(outPutValue.getString("dataValue"));
                DataValue dataValueObj = new DataValue();

                // Every one of these keys must be present; a card without, for example, an email
                // aborts the whole parse.
                dataValueObj.setAddr(dataValue.getString("addr"));
                dataValueObj.setCompany(dataValue.getString("company"));
                dataValueObj.setDepartment(dataValue.getString("department"));
                dataValueObj.setEmail(dataValue.getString("email"));
                dataValueObj.setName(dataValue.getString("name"));
                dataValueObj.setRequest_id(dataValue.getString("request_id"));
                dataValueObj.setSuccess(dataValue.getBoolean("success"));
                dataValueObj.setTel_cell(dataValue.getString("tel_cell"));
                dataValueObj.setTel_work(dataValue.getString("tel_work"));
                dataValueObj.setTitle(dataValue.getString("title"));

                outputValue.setDataValue(dataValueObj);
                cardOutput.setOutputValue(outputValue);

                cardOutputs.add(cardOutput);
            }

            aliYunCardResp.setOutputs(cardOutputs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is returned even after a failure, so callers should check getOutputs for null
        // rather than the result.
        return aliYunCardResp;
    }
}
