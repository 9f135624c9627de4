/*
 * Loads the education library's categories, authors, articles, courses and tags from remote record
 * endpoints whose URLs come from the azb model, stores each list as a JSON file, and maps the raw
 * lists into domain objects. Each readAndCache method returns the cached file if one exists and
 * only makes a network request when it does not. The provide methods zip several of these streams
 * and pass the raw lists to the mapper together with the user's premium flag. Categories, articles
 * and courses are fetched page by page by following the returned offset; the records are flattened
 * and deduplicated by a key field only after the last page arrives. cacheLibraryData skips the
 * cache and requests all five lists again, one after another.
 */
package com.tellalio.android.argus.education

import android.os.Handler
import android.os.Looper
import com.tellalio.android.argus.api.ApiProvider
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.model.isPremium
import com.tellalio.android.argus.education.api.EduLibApi
import com.tellalio.android.argus.education.api.EduLibApiArticle
import com.tellalio.android.argus.education.api.EduLibApiAuthor
import com.tellalio.android.argus.education.api.EduLibApiCategory
import com.tellalio.android.argus.education.api.EduLibApiCourse
import com.tellalio.android.argus.education.api.EduLibApiTag
import com.tellalio.android.argus.education.articles.EduLibArticle
import com.tellalio.android.argus.education.articles.EduLibTag
import com.tellalio.android.argus.files.FileDirectory
import com.tellalio.android.argus.files.FileDirectoryImpl
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.azb_models.AZBEduLibModel
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.net.URL

class EduLibServiceImpl(val azb: EduLibAZB = EduLibAZBTest()) : EduLibService {
  private val mapper: EduLibMapper = EduLibMapperImpl()
  private val fileService: FileDirectory = FileDirectoryImpl()
  /**
   * Read once at construction. When it is null, tags and authors resolve to empty lists, while the
   * paged fetches hit the non-null assertion on their URL, and Single.create turns that into an
   * error.
   */
  private val azbEducationLibraryModel: AZBEduLibModel? = azb.educationLibraryData

  private val api: EduLibApi = ApiProvider.EDUCATION_LIBRARY_API

  /**
   * The cache check in each readAndCache call runs now, while the chain is being built, but
   * network requests start only on subscription. Single.zip waits for one list from each of the
   * five sources, and an error from any source fails the whole result.
   */
  override fun provideArticleCategories(userProfile: UserProfile): Single<List<EduLibArticleCategory>> {
    val apiCategories = readAndCacheCategories()
    val apiAuthors = readAndCacheAuthors()
    val apiArticles = readAndCacheArticles()
    val apiCourses = readAndCacheCourses()
    val apiTags = readAndCacheTags()

    return Single.zip(
      apiCategories,
      apiAuthors,
      apiArticles,
      apiCourses,
      apiTags
    ) { categories, authors, articles, courses, tags ->
      mapper.map(categories, authors, articles, courses, tags, userProfile.isPremium())
    }
  }

  /**
   * Same as provideArticleCategories with only authors, articles and tags, so categories and
   * courses are neither read nor fetched.
   */
  override fun provideArticles(userProfile: UserProfile): Single<List<EduLibArticle>> {
    val apiAuthors = readAndCacheAuthors()
    val apiArticles = readAndCacheArticles()
    val apiTags = readAndCacheTags()
    return Single.zip(
      apiAuthors,
      apiArticles,
      apiTags
    ) { authors, articles, tags ->
      mapper.mapArticles(authors, articles, tags, userProfile.isPremium())
    }
  }

  override fun provideTags(): Single<List<EduLibTag>> =
    readAndCacheTags().map { mapper.mapTags(it) }

  /**
   * Starts the paged fetch with no accumulated records and no offset. The result is posted to the
   * main looper, so the cache file is written on the main thread before the list is emitted.
   * tryOnError drops the error quietly if the subscriber has already disposed.
   */
  private fun requestAndCacheCategories(): Single<List<EduLibApiCategory>> {
    return Single.create { emitter ->
      getCategoriesPaged(emptyList(), null) { items, error ->
        if (items != null && error == null) {
          Handler(Looper.getMainLooper()).post {
            cacheCategories(items)
            emitter.onSuccess(items)
          }
        } else {
          Handler(Looper.getMainLooper()).post {
            emitter.tryOnError(error ?: RuntimeException("No data"))
          }
        }
      }
    }
  }

  /**
   * Recurses once per page, passing the records gathered so far. Example: the first page returns
   * 100 records and offset "abc", so the call repeats with those 100 records. The next page
   * returns 40 records and no offset, so all 140 are grouped by "title" and converted to
   * categories.
   */
  internal fun getCategoriesPaged(
    pagedRecords: List<Map<String, Any>>,
    offset: String?,
    completion: (List<EduLibApiCategory>?, Exception?) -> Unit
  ) {
    var urlString: String? = azbEducationLibraryModel?.categoriesUrl
    if (offset != null) {
      // The offset is appended with '&', so the configured URL is expected to already carry a
      // query string.
      urlString = urlString + "&offset=" + offset
    }
    // An invalid URL makes generateRequestForUrl throw here, before anything is enqueued. On the
    // first page the exception goes to the caller; on later pages the caller's catch block catches
    // it.
    val request = generateRequestForUrl(urlString!!)

    val client = OkHttpClient()
    client.newCall(request).enqueue(object : Callback {

      override fun onFailure(call: Call, e: IOException) {
        completion(null, e)
      }

      override fun onResponse(call: Call, response: Response) {
        try {
          // A missing body leaves responseBody null, so building the JSONObject fails and the
          // catch block below reports the error.
          val responseBody = response.body()?.string()
          val json = JSONObject(responseBody)
          json.optJSONArray("records")?.let { recordsArray ->
            var records = deserializeJson<List<Map<String, Any>>>(recordsArray.toString())
            if (records == null) {
              Handler(Looper.getMainLooper()).post {
                completion(emptyList(), null)
              }
            } else {
              // optString returns an empty string when the key is absent, and that is what ends
              // the recursion.
              val newOffset = json.optString("offset")
              if (newOffset.isNotEmpty()) {
                // The next page is requested straight from the OkHttp callback thread; only the
                // final completion is posted to the main looper.
                getCategoriesPaged(pagedRecords + records, newOffset, completion)
              } else {
                // Earlier pages come first in the merged list, so when titles repeat, the copy
                // from the earliest record is kept.
                records = parsedObjectsForField(records, pagedRecords, "title")
                val gson = Gson()
                // Each flattened field map goes back through Gson to build the typed model, and
                // mapNotNull drops entries that deserialize to null.
                val list: List<EduLibApiCategory> = records.mapNotNull { record ->
                  val json = gson.toJson(record)
                  deserializeJson<EduLibApiCategory>(json)
                }
                Handler(Looper.getMainLooper()).post {
                  completion(list, null)
                }
              }
            }
          } ?: throw IOException("No records in the response")
        } catch (e: Exception) {
          Handler(Looper.getMainLooper()).post {
            completion(null, e)
          }
        }
      }
    })
  }

  /**
   * Being reified keeps T at runtime, so the TypeToken subclass captures full generic types such
   * as List<Map<String, Any>>. Gson gives numbers inside untyped maps back as Double.
   */
  inline fun <reified T> deserializeJson(jsonData: String): T? {
    val type = object : TypeToken<T>() {}.type
    return Gson().fromJson(jsonData, type)
  }

  /**
   * Each request is a GET with a JSON content type and a bearer Authorization header. URL() throws
   * MalformedURLException for a string it cannot parse.
   */
  private fun generateRequestForUrl(endPoint: String): Request {
    val url = URL(endPoint)

    return Request.Builder()
      .url(url)
      .get()
      .addHeader("Content-Type", "application/json; charset=utf-8")
      .addHeader("Authorization", "Bearer YOUR_API_KEY")
        .build()
  }

  // Records without own value for fieldName inherit the value of the last record that had one;
  // records without any fields are dropped.
  private fun groupRecordsWithField(rec: List<Map<String, Any>>, fieldName: String): List<Map<String, Any>> {
    val records = rec.toMutableList()
    val recordsIdsToRemove = mutableListOf<String>()
    // Worked example: records A{title:"X"}, B{body:"b"} and C with no fields. A keeps "X", B
    // inherits "X", and C is dropped. A record seen before any titled one gets "NA".
    var fieldNameIdentifier = "NA"
    for (i in records.indices) {
      val record = records[i].toMutableMap()
      val fields = (record["fields"] as? Map<String, Any>)?.toMutableMap()
      if (fields?.containsKey(fieldName) == true) {
        // Copying the record id into fields matters because parsedObjectsForField keeps only the
        // fields maps, and the id would be lost otherwise.
        fields["id"] = record["id"] as Any
        // A value that is present but not a string resets the inherited value to "NA".
        fieldNameIdentifier = fields[fieldName] as? String ?: "NA"
        record["fields"] = fields
        records[i] = record
      } else if (fields?.keys?.isNotEmpty() == true) {
        fields[fieldName] = fieldNameIdentifier
        fields["id"] = record["id"] as Any
        record["fields"] = fields
        records[i] = record
      } else {
        (record["id"] as? String)?.let { recordsIdsToRemove.add(it) }
      }
    }
    // Records are removed by id, so any record that shares an id with an empty one goes too. An
    // empty record without a string id stays in the list.
    records.removeAll { record -> recordsIdsToRemove.any { it == record["id"] } }
    return records
  }

    /**
     * Merges the earlier pages with the current one, fills in the key field through
     * groupRecordsWithField, then keeps the first fields map for each distinct key value. Example:
     * keys [X, X, Y] give two maps, the first X and the Y. If a key value is not a string, the
     * lookup matches nothing and an empty map is added in its place.
     */
    internal fun parsedObjectsForField(records: List<Map<String, Any>>, pagedRecords: List<Map<String, Any>>, fieldName: String): List<Map<String, Any>> {
      val rec = groupRecordsWithField(pagedRecords + records, fieldName)
      val arr = mutableListOf<Map<String, Any>>()
      val addedValues = mutableListOf<String>()
      val values = rec.map { (it["fields"] as? Map<String, Any>)?.get(fieldName) as? String }
      for (value in values) {
        if (!addedValues.contains(value ?: "")) {
          arr.add((rec.map { it["fields"] as? Map<String, Any> }.filter { (it?.get(fieldName) as? String ?: "") == value }.firstOrNull() ?: mutableMapOf<String, Any>()) as MutableMap<String, Any>)
          addedValues.add(value ?: "")
        }
      }
      return arr
    }

  /**
   * Maybe.concat subscribes to the network request only when the cached Maybe completes empty, and
   * firstElement takes whichever list arrives first. A cached empty list still counts as a hit, so
   * nothing is fetched.
   */
  private fun readAndCacheCategories(): Single<List<EduLibApiCategory>> =
    Maybe.concat(
      readCachedCategories(),
      requestAndCacheCategories().toMaybe()
    ).firstElement().toSingle()

  /**
   * Replaces the whole file with the list wrapped in EduLibApiCategoryList, the same wrapper that
   * readCachedCategories reads back.
   */
  internal fun cacheCategories(categories: List<EduLibApiCategory>) {
    Log.d(LOG_TAG, "caching categories")
    fileService.createOrWriteJsonToExistingFile(
      CATEGORIES_FILE_NAME,
      EduLibApiCategoryList(categories)
    )
  }

  data class EduLibApiCategoryList(val items: List<EduLibApiCategory> = emptyList())

  /**
   * The file is read at call time, not on subscription. If readJsonFile returns null, an empty
   * list is emitted, and the network fetch is still skipped.
   */
  private fun readCachedCategories(): Maybe<List<EduLibApiCategory>> =
    if (fileService.fileExists(CATEGORIES_FILE_NAME)) {
      val list = fileService.readJsonFile(
        CATEGORIES_FILE_NAME,
        EduLibApiCategoryList::class.java
      ) ?: EduLibApiCategoryList()
      Maybe.just(list.items)
    } else {
      Maybe.empty()
    }

  /**
   * Tags come from a single request with no paging. A missing tags URL or a missing body yields an
   * empty list that is not cached. Unlike the paged fetches, this one caches and emits on the
   * OkHttp callback thread.
   */
  private fun requestAndCacheTags(): Single<List<EduLibApiTag>> {
    val tagsUrl = azbEducationLibraryModel?.tagsUrl
    return if (tagsUrl == null) {
      Single.just(emptyList())
    } else {
      Single.create { emitter ->
        val request = generateRequestForUrl(tagsUrl)
        val client = OkHttpClient()
        client.newCall(request).enqueue(object : Callback {

          override fun onFailure(call: Call, e: IOException) {
            emitter.tryOnError(e)
          }

          override fun onResponse(call: Call, response: Response) {
            try {
              val responseBody = response.body()?.string()
              if (responseBody != null) {
                JSONObject(responseBody).optJSONArray("records")?.let { recordsArray ->
                  val records = deserializeJson<List<Map<String, Any>>>(recordsArray.toString())
                  if (records == null) {
                    emitter.onSuccess(emptyList())
                  } else {
                    // Only one page is fetched, so there are no earlier records to merge, and
                    // deduplication is by "tag_name".
                    val parsedRecs = parsedObjectsForField(records, emptyList(), "tag_name")
                    val gson = Gson()
                    val list: List<EduLibApiTag> = parsedRecs.mapNotNull { record ->
                      val json = gson.toJson(record)
                      deserializeJson<EduLibApiTag>(json)
                    }
                    cacheTags(list)
                    emitter.onSuccess(list)
                  }
                } ?: throw IOException("No records in the response")
              } else {
                emitter.onSuccess(emptyList())
              }
            } catch (e: Exception) {
              emitter.tryOnError(e)
            }
          }
        })
      }
    }
  }

  /**
   * Cache first, then network, the same as readAndCacheCategories.
   */
  private fun readAndCacheTags(): Single<List<EduLibApiTag>> =
    Maybe.concat(
      readCachedTags(),
      requestAndCacheTags().toMaybe()
    ).firstElement().toSingle()


  /**
   * Overwrites the tags file with the whole list; the parameter name is reused from the categories
   * version.
   */
  internal fun cacheTags(categories: List<EduLibApiTag>) {
    Log.d(LOG_TAG, "caching tags")
    fileService.createOrWriteJsonToExistingFile(
      TAGS_FILE_NAME,
      EduLibApiTagList(categories)
    )
  }

  data class EduLibApiTagList(val items: List<EduLibApiTag> = emptyList())

  /**
   * The file is read at call time; an unreadable file gives an empty list and still blocks the
   * network fetch.
   */
  private fun readCachedTags(): Maybe<List<EduLibApiTag>> =
    if (fileService.fileExists(TAGS_FILE_NAME)) {
      val list = fileService.readJsonFile(
        TAGS_FILE_NAME,
        EduLibApiTagList::class.java
      ) ?: EduLibApiTagList()
      Maybe.just(list.items)
    } else {
      Maybe.empty()
    }

  /**
   * Same flow as requestAndCacheTags, deduplicated by "author_name": a null URL or a null body
   * gives an empty list that is not cached, and caching happens on the OkHttp thread.
   */
  private fun requestAndCacheAuthors(): Single<List<EduLibApiAuthor>> {
    val authorsUrl = azbEducationLibraryModel?.authorsUrl
    return if (authorsUrl == null) {
      Single.just(emptyList())
    } else {
      Single.create { emitter ->
        val request = generateRequestForUrl(authorsUrl)
        val client = OkHttpClient()
        client.newCall(request).enqueue(object : Callback {

          override fun onFailure(call: Call, e: IOException) {
            emitter.tryOnError(e)
          }

          override fun onResponse(call: Call, response: Response) {
            try {
              val responseBody = response.body()?.string()
              if (responseBody != null) {
                JSONObject(responseBody).optJSONArray("records")?.let { recordsArray ->
                  val records = deserializeJson<List<Map<String, Any>>>(recordsArray.toString())
                  if (records == null) {
                    emitter.onSuccess(emptyList())
                  } else {
                    val parsedRecs = parsedObjectsForField(records, emptyList(), "author_name")
                    val gson = Gson()
                    val list: List<EduLibApiAuthor> = parsedRecs.mapNotNull { record ->
                      val json = gson.toJson(record).toString()
                      deserializeJson<EduLibApiAuthor>(json)
                    }

                    cacheAuthors(list)
                    emitter.onSuccess(list)
                  }
                } ?: throw IOException("No records in the response")
              } else {
                emitter.onSuccess(emptyList())
              }
            } catch (e: Exception) {
              emitter.tryOnError(e)
            }
          }
        })
      }
    }
  }

  /**
   * Cache first, then network, the same as readAndCacheCategories.
   */
  private fun readAndCacheAuthors(): Single<List<EduLibApiAuthor>> =
    Maybe.concat(
      readCachedAuthors(),
      requestAndCacheAuthors().toMaybe()
    ).firstElement().toSingle()

  /**
   * Same main-looper handoff as requestAndCacheCategories: the cache is written on the main thread
   * before the list is emitted.
   */
  private fun requestAndCacheArticles(): Single<List<EduLibApiArticle>> {
    return Single.create { emitter ->
      getArticlesPaged(emptyList(), null) { items, error ->
        if (items != null && error == null) {
          Handler(Looper.getMainLooper()).post {
            cacheArticles(items)
            emitter.onSuccess(items)
          }
        } else {
          Handler(Looper.getMainLooper()).post {
            emitter.tryOnError(error ?: RuntimeException("No data"))
          }
        }
      }
    }
  }

  /**
   * Same offset recursion as getCategoriesPaged, with records deduplicated by "article_name" after
   * the last page.
   */
  internal fun getArticlesPaged(pagedRecords: List<Map<String, Any>>, offset: String?, completion: (List<EduLibApiArticle>?, Exception?) -> Unit) {
    var urlString: String? = azbEducationLibraryModel?.articlesUrl
    if (offset != null) {
      urlString = urlString + "&offset=" + offset
    }

    val request = generateRequestForUrl(urlString!!)

    val client = OkHttpClient()
    client.newCall(request).enqueue(object : Callback {

      override fun onFailure(call: Call, e: IOException) {
        completion(null, e)
      }

      override fun onResponse(call: Call, response: Response) {
        try {
          val responseBody = response.body()?.string()
          val json = JSONObject(responseBody)
          json.optJSONArray("records")?.let { recordsArray ->
            var records = deserializeJson<List<Map<String, Any>>>(recordsArray.toString())
            if (records == null) {
              Handler(Looper.getMainLooper()).post {
                completion(emptyList(), null)
              }
            } else {
              val newOffset = json.optString("offset")
              if (newOffset.isNotEmpty()) {
                getArticlesPaged(pagedRecords + records, newOffset, completion)
              } else {
                records = parsedObjectsForField(records, pagedRecords, "article_name")
                val gson = Gson()
                val list: List<EduLibApiArticle> = records.mapNotNull { record ->
                  val json = gson.toJson(record)
                  deserializeJson<EduLibApiArticle>(json)
                }
                Handler(Looper.getMainLooper()).post {
                  completion(list, null)
                }
              }
            }
          } ?: throw IOException("No records in the response")
        } catch (e: Exception) {
          Handler(Looper.getMainLooper()).post {
            completion(null, e)
          }
        }
      }
    })
  }

  /**
   * Cache first, then network, the same as readAndCacheCategories.
   */
  private fun readAndCacheArticles(): Single<List<EduLibApiArticle>> =
      Maybe.concat(
        readCachedArticles(),
        requestAndCacheArticles().toMaybe()
      ).firstElement().toSingle()

  /**
   * Same main-looper handoff as requestAndCacheCategories, for the courses file.
   */
  private fun requestAndCacheCourses(): Single<List<EduLibApiCourse>> {
    return Single.create { emitter ->
      getCoursesPaged(emptyList(), null) { items, error ->
        if (items != null && error == null) {
          Handler(Looper.getMainLooper()).post {
            cacheCourses(items)
            emitter.onSuccess(items)
          }
        } else {
          Handler(Looper.getMainLooper()).post {
            emitter.tryOnError(error ?: RuntimeException("No data"))
          }
        }
      }
    }
  }

  /**
   * Same offset recursion as getCategoriesPaged, with records deduplicated by "course_name" after
   * the last page.
   */
  internal fun getCoursesPaged(pagedRecords: List<Map<String, Any>>, offset: String?, completion: (List<EduLibApiCourse>?, Exception?) -> Unit) {
    var urlString: String? = azbEducationLibraryModel?.coursesUrl
    if (offset != null) {
      urlString = urlString + "&offset=" + offset
    }
    val request = generateRequestForUrl(urlString!!)
    val client = OkHttpClient()
    client.newCall(request).enqueue(object : Callback {

      override fun onFailure(call: Call, e: IOException) {
        completion(null, e)
      }

      override fun onResponse(call: Call, response: Response) {
        try {
          val responseBody = response.body()?.string()
          val json = JSONObject(responseBody)
          json.optJSONArray("records")?.let { recordsArray ->
            var records = deserializeJson<List<Map<String, Any>>>(recordsArray.toString())
            if (records == null) {
              Handler(Looper.getMainLooper()).post {
                completion(emptyList(), null)
              }
            } else {
              val newOffset = json.optString("offset")
              if (newOffset.isNotEmpty()) {
                getCoursesPaged(pagedRecords + records, newOffset, completion)
              } else {
                records = parsedObjectsForField(records, pagedRecords, "course_name")
                val gson = Gson()
                val list: List<EduLibApiCourse> = records.mapNotNull { record ->
                  val json = gson.toJson(record)
                  deserializeJson<EduLibApiCourse>(json)
                }
                Handler(Looper.getMainLooper()).post {
                  completion(list, null)
                }
              }
            }
          } ?: throw IOException("No records in the response")
        } catch (e: Exception) {
          Handler(Looper.getMainLooper()).post {
            completion(null, e)
          }
        }
      }
    })
  }

  /**
   * Cache first, then network, the same as readAndCacheCategories.
   */
  private fun readAndCacheCourses(): Single<List<EduLibApiCourse>> =
    Maybe.concat(
      readCachedCourses(),
      requestAndCacheCourses().toMaybe()
    ).firstElement().toSingle()

  /**
   * Each flatMap ignores the previous list and starts the next request only after it succeeds, so
   * the files are rewritten in the order courses, articles, authors, categories, tags. The first
   * failure ends the chain and leaves the remaining files as they were.
   */
  override fun cacheLibraryData(): Completable {
    return requestAndCacheCourses()
      .flatMap { requestAndCacheArticles() }
      .flatMap { requestAndCacheAuthors() }
      .flatMap { requestAndCacheCategories() }
      .flatMap { requestAndCacheTags() }
      .toCompletable()
  }

  /**
   * Overwrites the authors file with the whole list wrapped in EduLibApiAuthorList.
   */
  internal fun cacheAuthors(categories: List<EduLibApiAuthor>) {
    Log.d(LOG_TAG, "caching authors")
    fileService.createOrWriteJsonToExistingFile(
      AUTHORS_FILE_NAME,
      EduLibApiAuthorList(categories)
    )
  }

  data class EduLibApiAuthorList(val items: List<EduLibApiAuthor> = emptyList())

  /**
   * The file is read at call time; if readJsonFile returns null, an empty list is emitted and no
   * request is made.
   */
  private fun readCachedAuthors(): Maybe<List<EduLibApiAuthor>> =
    if (fileService.fileExists(AUTHORS_FILE_NAME)) {
      val list = fileService.readJsonFile(
        AUTHORS_FILE_NAME,
        EduLibApiAuthorList::class.java
      ) ?: EduLibApiAuthorList()
      Maybe.just(list.items)
    } else {
      Maybe.empty()
    }

  /**
   * Overwrites the articles file with the whole list wrapped in EduLibApiArticleList.
   */
  internal fun cacheArticles(categories: List<EduLibApiArticle>) {
    Log.d(LOG_TAG, "caching articles")
    fileService.createOrWriteJsonToExistingFile(
      ARTICLES_FILE_NAME,
      EduLibApiArticleList(categories)
    )
  }

  data class EduLibApiArticleList(val items: List<EduLibApiArticle> = emptyList())

  /**
   * The file is read at call time; if readJsonFile returns null, an empty list is emitted and no
   * request is made.
   */
  private fun readCachedArticles(): Maybe<List<EduLibApiArticle>> =
    if (fileService.fileExists(ARTICLES_FILE_NAME)) {
      val list = fileService.readJsonFile(
        ARTICLES_FILE_NAME,
        EduLibApiArticleList::class.java
      ) ?: EduLibApiArticleList()
      Maybe.just(list.items)
    } else {
      Maybe.empty()
    }

  /**
   * Overwrites the courses file with the whole list wrapped in EduLibApiCourseList.
   */
  internal fun cacheCourses(categories: List<EduLibApiCourse>) {
    Log.d(LOG_TAG, "caching courses")
    fileService.createOrWriteJsonToExistingFile(
      COURSES_FILE_NAME,
      EduLibApiCourseList(categories)
    )
  }

  data class EduLibApiCourseList(val items: List<EduLibApiCourse> = emptyList())

  /**
   * The file is read at call time; if readJsonFile returns null, an empty list is emitted and no
   * request is made.
   */
  private fun readCachedCourses(): Maybe<List<EduLibApiCourse>> =
    if (fileService.fileExists(COURSES_FILE_NAME)) {
      val list = fileService.readJsonFile(
        COURSES_FILE_NAME,
        EduLibApiCourseList::class.java
      ) ?: EduLibApiCourseList()
      Maybe.just(list.items)
    } else {
      Maybe.empty()
    }

  /**
   * Returns false when the azb model is missing.
   */
  override fun isEducationLibraryEnabled(): Boolean =
    azbEducationLibraryModel?.isEnabled ?: false

  /**
   * Each list type has its own cache file name, which is used both to write the file and to read
   * it back.
   */
  companion object {
    private const val ARTICLES_FILE_NAME = "educationLibraryArticles.json"
    private const val COURSES_FILE_NAME = "educationLibraryCourses.json"
    private const val CATEGORIES_FILE_NAME = "educationLibraryCategories.json"
    private const val AUTHORS_FILE_NAME = "educationLibraryAuthors.json"
    private const val TAGS_FILE_NAME = "educationLibraryTags.json"

    private const val LOG_TAG = "EduLibServiceImpl"
  }
}
