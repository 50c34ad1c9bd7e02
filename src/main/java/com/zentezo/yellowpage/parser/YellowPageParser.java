/*
 * Turns JSON response text from the yellow-page server into entity objects: cities, provinces,
 * page and service sort orders, services, catalogs, ads, payment orders and number pages. Each
 * parser parses the text into a JSONObject, usually descends into its "result" object, and copies
 * fields onto new entities, skipping keys that are absent or JSON null. The static methods keep no
 * state and return a fresh list or entity, or null when a required key is missing or has the wrong
 * type. The instance methods refill lists held in fields and return those same list objects, so a
 * later call changes what an earlier caller holds. The number, service and catalog parsers put the
 * old contents back when parsing fails, and the service and catalog parsers also save a successful
 * result through their DAOs.
 */
package com.zentezo.yellowpage.parser;

import android.text.TextUtils;

import com.zentezo.yellowpage.database.CatalogDao;
import com.zentezo.yellowpage.database.FileCache;
import com.zentezo.yellowpage.database.ServiceDao;
import com.zentezo.yellowpage.entity.ADsEntity;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.CityEntity;
import com.zentezo.yellowpage.entity.FlowOrderEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.PhonesEntity;
import com.zentezo.yellowpage.entity.ProvinceEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.main.App;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the last parsed lists between calls, so getPlatformNumbers can expose the platform entries
 * that parseNumbersWithPlatform splits off.
 */
public final class YellowPageParser
{
  /**
   * Last result of parseNumbers or parseNumbersWithPlatform; both return this same list object and
   * put its old contents back when parsing fails.
   */
  private ArrayList<NumberEntity> numbers = new ArrayList<>();
  /**
   * Last result of parseServices, returned by reference and saved through ServiceDao after each
   * successful parse.
   */
  private ArrayList<ServiceEntity> services = new ArrayList<>();
  /**
   * Refilled by parseProvinces; unlike the other lists it has no backup, so a failed parse leaves
   * it holding whatever entries were added before the error.
   */
  private ArrayList<ProvinceEntity> provinces = new ArrayList<>();
  /**
   * Last result of parseCatalogs, returned by reference and saved through CatalogDao after each
   * successful parse.
   */
  private ArrayList<CatalogEntity> catalogs = new ArrayList<>();
  /**
   * Pages whose dataFrom is "platform" in the last parseNumbersWithPlatform call; cleared at the
   * start of that call and read through getPlatformNumbers.
   */
  private ArrayList<NumberEntity> platformNumbers = new ArrayList<>();
  /**
   * Server-reported totalCount from the last number parse; reset to 0 at the start of each one and
   * left at 0 when the key is absent or JSON null.
   */
  private int totalCount = 0;

  /**
   * Scans result.services for the first entry whose trimmed serviceId equals serviceId and fills a
   * ServiceEntity from it. Returns null when no entry matches or the JSON has the wrong shape;
   * serviceId must not be null, since equals is called on it.
   */
  public static ServiceEntity findService(String json, String serviceId)
  {
    ServiceEntity entity;
    try
    {
      JSONArray serviceArray = JSONObjectInstrumentation.init(json).getJSONObject("result").getJSONArray("services");
      entity = null;
      for (int i = 0; i < serviceArray.length(); i++)
      {
        JSONObject item = serviceArray.getJSONObject(i);
        entity = new ServiceEntity();
        // Trimming lets an id sent as " 42 " match a lookup for "42".
        String id = item.getString("serviceId").trim();
        if (serviceId.equals(id))
        {
          // Only the matching entry's fields are copied; link.type is read with getString, so a
          // link object without a type makes the whole lookup return null.
          entity.setId(id);
          entity.setName(item.getString("name"));
          if (!item.isNull("subName"))
          {
            entity.setSubName(item.getString("subName"));
          }
          if (!item.isNull("desc"))
          {
            entity.setDesc(item.getString("desc"));
          }
          if (!item.isNull("logo"))
          {
            entity.setLogo(item.getString("logo"));
          }
          if (!item.isNull("showType"))
          {
            entity.setShowType(item.getString("showType"));
          }
          if (!item.isNull("link"))
          {
            JSONObject link = item.getJSONObject("link");
            entity.setType(link.getString("type"));
            if (!link.isNull("path"))
            {
              entity.setPath(link.getString("path"));
            }
            if (!link.isNull("data"))
            {
              entity.setData(link.getString("data"));
            }
          }
          if (!item.isNull("catalogIds"))
          {
            // strip the surrounding brackets and quotes of the JSON array text
            String catalogIds = item.getString("catalogIds").trim();
            // For the text ["12","34"] the substring drops the outer brackets, leaving "12","34";
            // removing the quotes gives 12,34, and split yields the two ids 12 and 34.
            entity.setCatalogIds(catalogIds.substring(1, catalogIds.length() - 1).replaceAll("\"", "").split(","));
          }
          return entity;
        }
      }
      // Reached only when the loop finished without any entry matching.
      return null;
    }
    catch (JSONException e)
    {
      entity = null;
    }
    return entity;
  }

  /**
   * Builds a fresh list from result.cities, one CityEntity per element, with province id, city id,
   * name and region code all required. Any missing or mistyped field makes the whole call return
   * null rather than a partial list.
   */
  public static ArrayList<CityEntity> parseCities(String json)
  {
    ArrayList<CityEntity> list = new ArrayList<>();
    try
    {
      JSONArray cityArray = JSONObjectInstrumentation.init(json).getJSONObject("result").getJSONArray("cities");
      for (int i = 0; i < cityArray.length(); i++)
      {
        CityEntity entity = new CityEntity();
        entity.setProvinceId(cityArray.getJSONObject(i).getInt("provinceId"));
        entity.setCityId(cityArray.getJSONObject(i).getInt("cityId"));
        entity.setName(cityArray.getJSONObject(i).getString("cityName"));
        entity.setRegionCode(cityArray.getJSONObject(i).getInt("regionCode"));
        list.add(entity);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      list = null;
    }
    return list;
  }

  /**
   * Finds the first object in result.pageSort that has a non-null entry under key and returns that
   * entry's array as strings, in order. An empty list means no object had the key, and null means
   * the JSON did not have the expected shape. Example: [{"a":["x"]},{"b":["y","z"]}] with key "b"
   * yields y, z.
   */
  public static ArrayList<String> parsePageSort(String json, String key)
  {
    ArrayList<String> list = new ArrayList<>();
    try
    {
      JSONArray sortArray = JSONObjectInstrumentation.init(json).getJSONObject("result").getJSONArray("pageSort");
      for (int i = 0; i < sortArray.length(); i++)
      {
        JSONObject item = sortArray.getJSONObject(i);
        if (!item.isNull(key))
        {
          JSONArray values = item.getJSONArray(key);
          for (int j = 0; j < values.length(); j++)
          {
            list.add(values.getString(j));
          }
          // Returning at the first match means later objects holding the same key never extend the
          // list.
          return list;
        }
      }
      return list;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      list = null;
    }
    return list;
  }

  /**
   * Parses the single object result.service, whereas findService searches an array. serviceId and
   * name are required, desc is not read here, and a JSONException yields null.
   */
  public static ServiceEntity parseService(String json)
  {
    ServiceEntity entity;
    try
    {
      JSONObject item = JSONObjectInstrumentation.init(json).getJSONObject("result").getJSONObject("service");
      entity = new ServiceEntity();
      entity.setId(item.getString("serviceId"));
      entity.setName(item.getString("name"));
      if (!item.isNull("subName"))
      {
        entity.setSubName(item.getString("subName"));
      }
      if (!item.isNull("logo"))
      {
        entity.setLogo(item.getString("logo"));
      }
      if (!item.isNull("showType"))
      {
        entity.setShowType(item.getString("showType"));
      }
      if (!item.isNull("link"))
      {
        JSONObject link = item.getJSONObject("link");
        entity.setType(link.getString("type"));
        if (!link.isNull("path"))
        {
          entity.setPath(link.getString("path"));
        }
        if (!link.isNull("data"))
        {
          entity.setData(link.getString("data"));
        }
      }
      if (!item.isNull("catalogIds"))
      {
        String catalogIds = item.getString("catalogIds").trim();
        // Same bracket-and-quote stripping as in findService: ["12","34"] becomes the ids 12 and
        // 34.
        entity.setCatalogIds(catalogIds.substring(1, catalogIds.length() - 1).replaceAll("\"", "").split(","));
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      entity = null;
    }
    return entity;
  }

  /**
   * Same lookup as parsePageSort, but over result.serviceSort: the first object holding key
   * supplies the ordered id list, an absent key gives an empty list, and malformed JSON gives
   * null.
   */
  public static ArrayList<String> parseServiceSort(String json, String key)
  {
    ArrayList<String> list = new ArrayList<>();
    try
    {
      JSONArray sortArray = JSONObjectInstrumentation.init(json).getJSONObject("result").getJSONArray("serviceSort");
      for (int i = 0; i < sortArray.length(); i++)
      {
        JSONObject item = sortArray.getJSONObject(i);
        if (!item.isNull(key))
        {
          JSONArray values = item.getJSONArray(key);
          for (int j = 0; j < values.length(); j++)
          {
            list.add(values.getString(j));
          }
          return list;
        }
      }
      return list;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      list = null;
    }
    return list;
  }

  /**
   * Reads result.activityTotal first. When it is the string "0", the activity array is not read
   * and an empty list is returned; otherwise every element of result.activitys becomes one
   * ADsEntity. All activity fields are optional, so an empty object still yields an entity with
   * nothing set.
   */
  public static ArrayList<ADsEntity> parseADs(String json)
  {
    ArrayList<ADsEntity> list = new ArrayList<>();
    try
    {
      JSONObject result = JSONObjectInstrumentation.init(json).getJSONObject("result");
      // getString throws when activityTotal is missing, so its absence makes the call return null
      // rather than an empty list.
      if (!"0".equals(result.getString("activityTotal")))
      {
        JSONArray activities = result.getJSONArray("activitys");
        for (int i = 0; i < activities.length(); i++)
        {
          ADsEntity entity = new ADsEntity();
          JSONObject item = activities.getJSONObject(i);
          if (!item.isNull("act_id"))
          {
            entity.setAct_id(item.getString("act_id"));
          }
          if (!item.isNull("act_name"))
          {
            entity.setAct_name(item.getString("act_name"));
          }
          if (!item.isNull("act_priority"))
          {
            entity.setAct_priority(item.getString("act_priority"));
          }
          if (!item.isNull("act_start_time"))
          {
            entity.setAct_start_time(item.getString("act_start_time"));
          }
          if (!item.isNull("act_end_time"))
          {
            entity.setAct_end_time(item.getString("act_end_time"));
          }
          if (!item.isNull("act_attributions"))
          {
            entity.setAct_attributions(item.getString("act_attributions"));
          }
          if (!item.isNull("act_positions"))
          {
            entity.setAct_positions(item.getString("act_positions"));
          }
          if (!item.isNull("act_catalogIds"))
          {
            entity.setAct_catalogIds(item.getString("act_catalogIds"));
          }
          if (!item.isNull("act_pageIds"))
          {
            entity.setAct_pageIds(item.getString("act_pageIds"));
          }
          if (!item.isNull("act_URL"))
          {
            entity.setAct_URL(item.getString("act_URL"));
          }
          if (!item.isNull("act_operator"))
          {
            entity.setAct_operator(item.getString("act_operator"));
          }
          if (!item.isNull("act_logoId"))
          {
            entity.setAct_logoId(item.getString("act_logoId"));
          }
          if (!item.isNull("act_user_id"))
          {
            entity.setAct_user_id(item.getString("act_user_id"));
          }
          if (!item.isNull("act_bannerId"))
          {
            entity.setAct_bannerId(item.getString("act_bannerId"));
          }
          if (!item.isNull("act_note"))
          {
            entity.setAct_note(item.getString("act_note"));
          }
          list.add(entity);
        }
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      list = null;
    }
    return list;
  }

  /**
   * Reads a payment order. Only when the top-level code is the string "0" are data.sign and the
   * fields of data.orderdata copied; any other code gives null, as does a missing code, data or
   * orderdata object.
   */
  public static FlowOrderEntity parseFlowOrder(String json)
  {
    FlowOrderEntity entity;
    try
    {
      entity = new FlowOrderEntity();
      JSONObject root = JSONObjectInstrumentation.init(json);
      if ("0".equals(root.getString("code")))
      {
        JSONObject data = root.getJSONObject("data");
        // optString returns an empty string instead of throwing, so absent order fields leave
        // empty values rather than failing the parse.
        String sign = data.optString("sign");
        entity.setSign(sign);
        JSONObject orderData = data.getJSONObject("orderdata");
        String productName = orderData.optString("productName");
        String productDesc = orderData.optString("productDesc");
        String paymentAmount = orderData.optString("paymentAmount");
        String notifyUrl = orderData.optString("notifyUrl");
        entity.setAlipayAccount(orderData.optString("alipayAccount"));
        entity.setProductName(productName);
        entity.setProductDesc(productDesc);
        entity.setPaymentAmount(paymentAmount);
        entity.setNotifyUrl(notifyUrl);
        entity.setSign(sign);
      }
      else
      {
        entity = null;
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      entity = null;
    }
    return entity;
  }

  /**
   * Returns the live list filled by parseNumbersWithPlatform, not a copy; its contents change on
   * the next such call.
   */
  public final ArrayList<NumberEntity> getPlatformNumbers()
  {
    return this.platformNumbers;
  }

  /**
   * Clears and refills the shared provinces list from result.provinces, with id, name and
   * isMunicipality all required. On a JSONException it returns null, and the field keeps the
   * entries added before the error.
   */
  public final ArrayList<ProvinceEntity> parseProvinces(String json)
  {
    this.provinces.clear();
    try
    {
      JSONArray provinceArray = JSONObjectInstrumentation.init(json).getJSONObject("result").getJSONArray("provinces");
      for (int i = 0; i < provinceArray.length(); i++)
      {
        ProvinceEntity entity = new ProvinceEntity();
        entity.setProvinceId(provinceArray.getJSONObject(i).getInt("id"));
        entity.setName(provinceArray.getJSONObject(i).getString("name"));
        entity.setMunicipality(provinceArray.getJSONObject(i).getInt("isMunicipality"));
        this.provinces.add(entity);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      return null;
    }
    return this.provinces;
  }

  /**
   * Rebuilds the shared numbers list from result.pages, one NumberEntity per page with its phone
   * entries. When skipWithoutPhone is true, a page is dropped if its numbers key is absent or
   * null, its array is empty, or any of its entries lacks a non-empty number; when false, every
   * page is kept. The old contents are copied first so that a JSONException can restore them
   * before returning null.
   */
  public final ArrayList<NumberEntity> parseNumbers(String json, boolean skipWithoutPhone)
  {
    // The copy must be taken before clear, because clear empties the very list that callers may
    // still be holding.
    ArrayList<NumberEntity> backup = new ArrayList<>(this.numbers);
    this.numbers.clear();
    this.totalCount = 0;
    try
    {
      JSONObject result = JSONObjectInstrumentation.init(json).getJSONObject("result");
      if (!result.isNull("totalCount"))
      {
        this.totalCount = result.getInt("totalCount");
      }
      JSONArray pages = result.getJSONArray("pages");
      // set when the current page lacks a usable phone number
      boolean missingPhone = false;
      // The flag is not reset at the top of each page. It is cleared only when a page is skipped,
      // which is enough because with skipWithoutPhone false it is never consulted.
      for (int i = 0; i < pages.length(); i++)
      {
        NumberEntity entity = new NumberEntity();
        JSONObject page = pages.getJSONObject(i);
        if (!page.isNull("pageId"))
        {
          entity.setPageId(page.getString("pageId"));
        }
        if (!page.isNull("catalogIds"))
        {
          String catalogIds = page.getString("catalogIds").trim();
          entity.setCatalogIds(catalogIds.substring(1, catalogIds.length() - 1).replaceAll("\"", "").split(","));
        }
        if (!page.isNull("name"))
        {
          entity.setName(page.getString("name"));
        }
        if (!page.isNull("numbers"))
        {
          JSONArray numberArray = page.getJSONArray("numbers");
          ArrayList<PhonesEntity> phones = new ArrayList<>();
          int length = numberArray.length();
          if (length > 0)
          {
            for (int j = 0; j < length; j++)
            {
              PhonesEntity phone = new PhonesEntity();
              JSONObject numberItem = numberArray.getJSONObject(j);
              String number;
              // The assignment inside the condition runs only when the key is present, so isEmpty
              // checks the real text; a null or empty number leaves the phone unset, but the entry
              // is still added to the list.
              if (!numberItem.isNull("number")
                  && !TextUtils.isEmpty(number = numberItem.getString("number")))
              {
                phone.setPhone(number);
              }
              else
              {
                // One bad entry marks the whole page. With two numbers where the second is empty,
                // the page is dropped under skipWithoutPhone even though the first number is
                // usable.
                missingPhone = true;
              }
              if (!numberItem.isNull("desc"))
              {
                phone.setDesc(numberItem.getString("desc"));
              }
              if (!numberItem.isNull("sourse"))
              {
                phone.setSourse(numberItem.getString("sourse"));
              }
              if (!numberItem.isNull("type"))
              {
                phone.setType(numberItem.getString("type"));
              }
              if (!numberItem.isNull("ranking"))
              {
                phone.setRanking(numberItem.getString("ranking"));
              }
              if (!numberItem.isNull("tag"))
              {
                phone.setTag(numberItem.getString("tag"));
              }
              phones.add(phone);
            }
            entity.setPhones(phones);
          }
          else
          {
            // An empty numbers array leaves phones unset on the entity and counts as missing.
            missingPhone = true;
          }
        }
        else
        {
          missingPhone = true;
        }
        if (!page.isNull("logo"))
        {
          entity.setLogo(page.getString("logo"));
        }
        if (!page.isNull("banner"))
        {
          entity.setBanner(page.getString("banner"));
        }
        if (!page.isNull("address"))
        {
          entity.setAddress(page.getString("address"));
        }
        if (!page.isNull("website"))
        {
          entity.setWebsite(page.getString("website"));
        }
        if (!page.isNull("weibo"))
        {
          entity.setWeibo(page.getString("weibo"));
        }
        if (!page.isNull("link"))
        {
          JSONObject link = page.getJSONObject("link");
          // link.type is required once a link object exists; its absence aborts the whole parse
          // and restores the backup.
          entity.setType(link.getString("type"));
          if (!link.isNull("path"))
          {
            entity.setPath(link.getString("path"));
          }
          if (!link.isNull("data"))
          {
            entity.setData(link.getString("data"));
          }
        }
        if (!page.isNull("dataFrom"))
        {
          entity.setDataFrom(page.getString("dataFrom").trim());
        }
        if (!page.isNull("distance"))
        {
          entity.setDistance(page.getString("distance").trim());
        }
        if (!page.isNull("telephone"))
        {
          entity.setTelephone(page.getString("telephone").trim());
        }
        // Resetting the flag on skip lets the next page start clean. Under skipWithoutPhone a kept
        // page never has the flag set, because any set flag leads into this branch.
        if (skipWithoutPhone && missingPhone)
        {
          missingPhone = false;
        }
        else
        {
          this.numbers.add(entity);
        }
      }
    }
    catch (JSONException e)
    {
      // Puts the previous pages back, so a caller that keeps the list sees the old result rather
      // than a half-built one.
      this.numbers.clear();
      this.numbers.addAll(backup);
      e.printStackTrace();
      return null;
    }
    return this.numbers;
  }

  /**
   * Rebuilds the shared services list from result.services, reading the same fields as findService
   * plus an integer sort that defaults to 0. A JSONException restores the previous list, writes
   * the exception text to logs.txt through FileCache and returns null; only a parse that completes
   * reaches the ServiceDao save.
   */
  public final ArrayList<ServiceEntity> parseServices(String json)
  {
    ArrayList<ServiceEntity> backup = new ArrayList<>(this.services);
    this.services.clear();
    try
    {
      JSONArray serviceArray = JSONObjectInstrumentation.init(json).getJSONObject("result").getJSONArray("services");
      for (int i = 0; i < serviceArray.length(); i++)
      {
        JSONObject item = serviceArray.getJSONObject(i);
        ServiceEntity entity = new ServiceEntity();
        entity.setId(item.getString("serviceId"));
        entity.setName(item.getString("name"));
        if (!item.isNull("subName"))
        {
          entity.setSubName(item.getString("subName"));
        }
        if (!item.isNull("desc"))
        {
          entity.setDesc(item.getString("desc"));
        }
        if (!item.isNull("logo"))
        {
          entity.setLogo(item.getString("logo"));
        }
        if (!item.isNull("showType"))
        {
          entity.setShowType(item.getString("showType"));
        }
        if (!item.isNull("link"))
        {
          JSONObject link = item.getJSONObject("link");
          entity.setType(link.getString("type"));
          if (!link.isNull("path"))
          {
            entity.setPath(link.getString("path"));
          }
          if (!link.isNull("data"))
          {
            entity.setData(link.getString("data"));
          }
        }
        if (!item.isNull("catalogIds"))
        {
          String catalogIds = item.getString("catalogIds").trim();
          entity.setCatalogIds(catalogIds.substring(1, catalogIds.length() - 1).replaceAll("\"", "").split(","));
        }
        if (!item.isNull("sort"))
        {
          // getString turns a numeric sort such as 7 into the text "7" before parseInt, so a
          // numeric sort and a string sort give the same value.
          entity.setSort(Integer.parseInt(item.getString("sort")));
        }
        else
        {
          entity.setSort(0);
        }
        this.services.add(entity);
      }
    }
    catch (JSONException e)
    {
      this.services.clear();
      this.services.addAll(backup);
      FileCache.getInstance(App.getContext()).write("logs.txt", e.toString());
      e.printStackTrace();
      return null;
    }
    // Saving only after the loop completes means a failed parse never overwrites the stored
    // services.
    ServiceDao.getInstance(App.getContext()).saveServices(this.services);
    return this.services;
  }

  /**
   * Rebuilds the shared catalogs list from result.catalogs. catalogId and name are required, pId
   * and logo are optional, sort defaults to 0 and remark falls back to name. A JSONException
   * restores the previous list and returns null, skipping the CatalogDao save.
   */
  public final ArrayList<CatalogEntity> parseCatalogs(String json)
  {
    ArrayList<CatalogEntity> backup = new ArrayList<>(this.catalogs);
    this.catalogs.clear();
    try
    {
      JSONArray catalogArray = JSONObjectInstrumentation.init(json).getJSONObject("result").getJSONArray("catalogs");
      for (int i = 0; i < catalogArray.length(); i++)
      {
        CatalogEntity entity = new CatalogEntity();
        JSONObject item = catalogArray.getJSONObject(i);
        entity.setCatalogId(item.getString("catalogId"));
        entity.setName(item.getString("name"));
        if (!item.isNull("pId"))
        {
          entity.setPId(item.getString("pId"));
        }
        if (!item.isNull("logo"))
        {
          entity.setLogo(item.getString("logo"));
        }
        if (!item.isNull("sort"))
        {
          entity.setSort(Integer.parseInt(item.getString("sort")));
        }
        else
        {
          entity.setSort(0);
        }
        // the remark falls back to the catalog name
        if (!item.isNull("remark"))
        {
          entity.setRemark(item.getString("remark"));
        }
        else
        {
          entity.setRemark(item.getString("name"));
        }
        this.catalogs.add(entity);
      }
    }
    catch (JSONException e)
    {
      this.catalogs.clear();
      this.catalogs.addAll(backup);
      e.printStackTrace();
      return null;
    }
    // Reached only after every catalog parsed, so the stored catalogs always match a complete
    // response.
    CatalogDao.getInstance(App.getContext()).saveCatalogs(this.catalogs);
    return this.catalogs;
  }

  /**
   * Parses result.pages like parseNumbers but keeps every page regardless of phones. Pages whose
   * trimmed dataFrom equals "platform" go to platformNumbers, and all others go to numbers, which
   * is returned. On a JSONException only numbers is restored from the backup, and platformNumbers
   * keeps whatever was added before the error.
   */
  public final ArrayList<NumberEntity> parseNumbersWithPlatform(String json)
  {
    ArrayList<NumberEntity> backup = new ArrayList<>(this.numbers);
    this.numbers.clear();
    this.platformNumbers.clear();
    this.totalCount = 0;
    try
    {
      JSONObject result = JSONObjectInstrumentation.init(json).getJSONObject("result");
      if (!result.isNull("totalCount"))
      {
        this.totalCount = result.getInt("totalCount");
      }
      JSONArray pages = result.getJSONArray("pages");
      // Holds only the current page's dataFrom, so a page without the key is routed by its own
      // absent value rather than by the previous page's.
      String dataFrom = null;
      for (int i = 0; i < pages.length(); i++)
      {
        NumberEntity entity = new NumberEntity();
        JSONObject page = pages.getJSONObject(i);
        if (!page.isNull("pageId"))
        {
          entity.setPageId(page.getString("pageId"));
        }
        if (!page.isNull("catalogIds"))
        {
          String catalogIds = page.getString("catalogIds").trim();
          entity.setCatalogIds(catalogIds.substring(1, catalogIds.length() - 1).replaceAll("\"", "").split(","));
        }
        if (!page.isNull("name"))
        {
          entity.setName(page.getString("name"));
        }
        if (!page.isNull("numbers"))
        {
          JSONArray numberArray = page.getJSONArray("numbers");
          ArrayList<PhonesEntity> phones = new ArrayList<>();
          int length = numberArray.length();
          if (length > 0)
          {
            for (int j = 0; j < length; j++)
            {
              PhonesEntity phone = new PhonesEntity();
              JSONObject numberItem = numberArray.getJSONObject(j);
              // Unlike parseNumbers, a missing or empty number is not tracked here, since no page
              // is ever skipped.
              if (!numberItem.isNull("number"))
              {
                String number = numberItem.getString("number");
                if (!TextUtils.isEmpty(number))
                {
                  phone.setPhone(number);
                }
              }
              if (!numberItem.isNull("desc"))
              {
                phone.setDesc(numberItem.getString("desc"));
              }
              if (!numberItem.isNull("sourse"))
              {
                phone.setSourse(numberItem.getString("sourse"));
              }
              if (!numberItem.isNull("type"))
              {
                phone.setType(numberItem.getString("type"));
              }
              if (!numberItem.isNull("ranking"))
              {
                phone.setRanking(numberItem.getString("ranking"));
              }
              if (!numberItem.isNull("tag"))
              {
                phone.setTag(numberItem.getString("tag"));
              }
              phones.add(phone);
            }
            entity.setPhones(phones);
          }
        }
        if (!page.isNull("logo"))
        {
          entity.setLogo(page.getString("logo"));
        }
        if (!page.isNull("banner"))
        {
          entity.setBanner(page.getString("banner"));
        }
        if (!page.isNull("address"))
        {
          entity.setAddress(page.getString("address"));
        }
        if (!page.isNull("website"))
        {
          entity.setWebsite(page.getString("website"));
        }
        if (!page.isNull("weibo"))
        {
          entity.setWeibo(page.getString("weibo"));
        }
        if (!page.isNull("link"))
        {
          JSONObject link = page.getJSONObject("link");
          entity.setType(link.getString("type"));
          if (!link.isNull("path"))
          {
            entity.setPath(link.getString("path"));
          }
          if (!link.isNull("data"))
          {
            entity.setData(link.getString("data"));
          }
        }
        if (!page.isNull("dataFrom"))
        {
          // Trimmed before the comparison below, so " platform " also routes the page to
          // platformNumbers.
          dataFrom = page.getString("dataFrom").trim();
          entity.setDataFrom(dataFrom);
        }
        if (!page.isNull("distance"))
        {
          entity.setDistance(page.getString("distance").trim());
        }
        if (!page.isNull("telephone"))
        {
          entity.setTelephone(page.getString("telephone").trim());
        }
        // platform entries are kept apart from the regular results
        if ("platform".equals(dataFrom))
        {
          this.platformNumbers.add(entity);
        }
        else
        {
          this.numbers.add(entity);
        }
        // Clearing here keeps a platform page from pulling the next page into platformNumbers when
        // that page lacks dataFrom.
        dataFrom = null;
      }
    }
    catch (JSONException e)
    {
      this.numbers.clear();
      this.numbers.addAll(backup);
      e.printStackTrace();
      return null;
    }
    return this.numbers;
  }
}
