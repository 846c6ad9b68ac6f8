/*
 * Wraps the goods-related server endpoints as asynchronous calls. Each public method packs its
 * arguments into a JSONObject, picks an ApiUrls path, and passes both to requestGet or requestPost
 * inherited from BaseOkHttpClient. An anonymous ProtocolCallback then turns the reply into calls
 * on the caller's ProtocolResponse. List endpoints parse the body as a JSON array of Items through
 * JsonUtils, while single-object endpoints hand the raw body to response.parseContent. The
 * constructor fills the shared params field once from AppManager, so identity data is fixed when
 * the client is built.
 */
package com.mivimex.yoquan.api;

import android.content.Context;
import android.text.TextUtils;

import com.bin.common.okhttp.BaseOkHttpClient;
import com.bin.common.okhttp.BaseParams;
import com.bin.common.okhttp.ProtocolCallback;
import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.model.Items;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsApiClient extends BaseOkHttpClient {
	/**
	 * Tag for every LogUtils.i call made from the callbacks below.
	 */
	private String logTag = "ApiGoodsClient";

	/**
	 * User fields are copied only if AppManager.user is non-null at construction time. A client
	 * built before login carries no uid, relationId or userType, and later changes to AppManager
	 * do not reach an existing instance.
	 */
	public GoodsApiClient(Context context) {
		super(context, "com.mivimex.yoquan");
		// Assigns a fresh BaseParams to the inherited params field after super returns, so
		// whatever the superclass placed there is replaced.
		params = new BaseParams();
		params.setApplicationId("com.mivimex.yoquan");
		params.setChannel(AppManager.channel);
		if (AppManager.user != null) {
			params.setUid(String.valueOf(AppManager.user.id));
			// A relationId of zero or below is treated as absent and left unset.
			if (AppManager.getRelationId() > 0) {
				params.setRelationId(String.valueOf(AppManager.getRelationId()));
			}
			params.setUserType(AppManager.user.userType);
		}
	}

	/**
	 * 根據平台獲取商品
	 * @param platform
	 * @param cateId
	 * @param page
	 * @param pageSize
	 */
	public void getItemsByPlatform(final int platform, int cateId,int page,int pageSize,final ProtocolResponse<List<Items>> response) {
		// Passing -1 for both prices means both are sent as empty strings, and maxPrice is not
		// above zero, so the request goes to the plain goods list path.
		getItemsByPlatformAndPrice(platform, cateId, page, pageSize, -1, -1, response);
	}

	/**
	 * 根據平台獲取商品
	 * @param platform
	 * @param cateId
	 * @param page
	 * @param pageSize
	 */
	public void getItemsByPlatformAndPrice(final int platform,int cateId,int page,int pageSize,final int minPrice,final int maxPrice,final ProtocolResponse<List<Items>> response) {
		// Builds the query from all six values. Any JSONException stops the remaining puts, but
		// the request is still sent with whatever keys were added.
		JSONObject jo = new JSONObject();
		try {
			jo.put("platform", platform);
			jo.put("cateId", cateId);
			jo.put("page", page);
			jo.put("pageSize", pageSize);
			// -1 is the no-limit sentinel: the key is still sent, with an empty string as its
			// value. For example, minPrice -1 gives "minPrice":"" and minPrice 50 gives
			// "minPrice":50.
			jo.put("minPrice",minPrice == -1 ? "" : minPrice);
			jo.put("maxPrice",maxPrice == -1 ? "" : maxPrice);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String path = ApiUrls.goodsListPath;
		// The path depends only on maxPrice. With minPrice 50 and maxPrice -1, or with maxPrice 0,
		// the request stays on goodsListPath even though minPrice is sent.
		if( maxPrice > 0) {
			path = ApiUrls.goodsListByPricePath;
		}
		requestGet(path, jo, new ProtocolCallback() {
			@Override
			public void onSuccess(String json) {
				if (response != null) {
					try {
						// If the body is not a JSON array, or mapping fails, the exception is
						// printed and reported to the caller as the network-error code 3.
						ArrayList<Items> dataList = JsonUtils.getListForJSONARRAY(new JSONArray(json), Items.class);
						// A parsed list is delivered with code 0. An empty JSON array gives an
						// empty list, not a failure.
						response.success(dataList, 0);
					} catch (Exception e) {
						e.printStackTrace();
						response.fail(ERROR_NO_NETWORK, "onNetworkError");
					}
				}
			}

			@Override
			public void onNetworkError() {
				LogUtils.i(logTag, "onNetworkError");
				if (response != null) {
					response.fail(ERROR_NO_NETWORK, "onNetworkError");
				}

			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				// Server-side failures pass the server's code and message to the caller unchanged.
				LogUtils.i(logTag, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
				if (response != null) {
					response.fail(errorCode, errorMessage);
				}
			}
		});
	}

	/**
	 * 根据分类名获取商品
	 * @param cateId
	 * @param cateName
	 * @param page
	 * @param pageSize
	 */
	public void getItemsByCateName(int cateId, String cateName, int page,int pageSize,final ProtocolResponse<List<Items>> response) {
		// The catch below takes any Exception because URLEncoder.encode can throw
		// UnsupportedEncodingException, which is not a JSONException.
		JSONObject jo = new JSONObject();
		try {
			// The category name is URL-encoded as UTF-8 before it goes into the query. A null
			// cateName makes encode throw, and because this put comes first, cateId, page and
			// pageSize are then skipped as well.
			jo.put("cateName", URLEncoder.encode(cateName, "utf-8"));
			jo.put("cateId", cateId);
			jo.put("page", page);
			jo.put("pageSize", pageSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestGet(ApiUrls.goodsByCateIdPath, jo, new ProtocolCallback() {
			@Override
			public void onSuccess(String json) {
				if (response != null) {
					try {
						ArrayList<Items> dataList = JsonUtils.getListForJSONARRAY(new JSONArray(json), Items.class);
						response.success(dataList, 0);
					} catch (Exception e) {
						e.printStackTrace();
						response.fail(ERROR_NO_NETWORK, "onNetworkError");
					}
				}
			}

			@Override
			public void onNetworkError() {
				LogUtils.i(logTag, "onNetworkError");
				if (response != null) {
					response.fail(ERROR_NO_NETWORK, "onNetworkError");
				}

			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				LogUtils.i(logTag, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
				if (response != null) {
					response.fail(errorCode, errorMessage);
				}
			}
		});
	}

	/**
	 * 根据ID获取商品
	 * @param ids
	 */
	public void getItemsByIds(String ids, final ProtocolResponse<List<Items>> response) {
		// ids goes to the server as one string. Its separator format is set by the caller, not
		// checked here.
		JSONObject jo = new JSONObject();
		try {
			jo.put("ids", ids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestGet(ApiUrls.goodsByIdsPath, jo, new ProtocolCallback() {

			@Override
			public void onSuccess(String json) {
				if (response != null) {
					try {
						ArrayList<Items> dataList = JsonUtils.getListForJSONARRAY(new JSONArray(json), Items.class);
						response.success(dataList, 0);
					} catch (Exception e) {
						// A body that cannot be parsed is only printed here. The caller gets
						// neither success nor fail for it.
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onNetworkError() {
				LogUtils.i(logTag, "onNetworkError");
				if (response != null) {
					response.fail(ERROR_NO_NETWORK, "onNetworkError");
				}

			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				LogUtils.i(logTag, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
				if (response != null) {
					response.fail(errorCode, errorMessage);
				}
			}
		});
	}

	/**
	 * 搜索商品
	 * @param word
	 * @param sort
	 * @param page
	 * @param pageSize
	 */
	public void searchItems(int searchType, String word, int sort,int page,int pageSize,final ProtocolResponse<List<Items>> response) {
		JSONObject jo = new JSONObject();
		try {
			// word must be non-null: trim on null throws a NullPointerException, which the
			// JSONException catch does not handle, so it escapes this method.
			jo.put("word", word.trim());
			jo.put("sort", sort);
			jo.put("page", page);
			jo.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String path = ApiUrls.goodsSearchPath;
		// searchType 1 selects the cloud search path. Any other value uses the default search path.
		if(searchType == 1){
			path = ApiUrls.goodsSearchCloudPath;
		}
		// Unlike the other queries, search is sent with requestPost.
		requestPost(path, jo, new ProtocolCallback() {
			@Override
			public void onSuccess(String json) {
				if (response != null) {
					try {
						ArrayList<Items> dataList = JsonUtils.getListForJSONARRAY(new JSONArray(json), Items.class);
						// Logs the parsed list serialized back to JSON, not the raw body.
						LogUtils.i(logTag, "dataList=" + JsonUtils.toJson(dataList));
						response.success(dataList, 0);
					} catch (Exception e) {
						e.printStackTrace();
						response.fail(ERROR_NO_NETWORK, "onNetworkError");
					}
				}
			}
			@Override
			public void onNetworkError() {
				LogUtils.i(logTag, "onNetworkError");
				if (response != null) {
					response.fail(ERROR_NO_NETWORK, "onNetworkError");
				}

			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				LogUtils.i(logTag, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
				if (response != null) {
					response.fail(errorCode, errorMessage);
				}
			}
		});
	}

	/**
	 * 获取相关商品
	 * @param itemId
	 * @param word
	 * @param cateId
	 * @param platformType
	 */
	public void getRelatedItems(String itemId,String word,String cateId,int platformType,final ProtocolResponse<List<Items>> response) {
		JSONObject jo = new JSONObject();
		try {
			// Null or empty word is replaced by "" so the trim below cannot throw.
			if (TextUtils.isEmpty(word)) {
				word = "";
			}
			jo.put("itemId", itemId);
			jo.put("word", word.trim());
			jo.put("cateId", cateId);
			// The platform goes under the key "platformid", unlike "platform" in the list query.
			jo.put("platformid", platformType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestGet(ApiUrls.goodsRecommendPath, jo, new ProtocolCallback() {
			@Override
			public void onSuccess(String json) {
				if (response != null) {
					try {
						ArrayList<Items> dataList = JsonUtils.getListForJSONARRAY(new JSONArray(json),Items.class);
						LogUtils.i(logTag, "dataList=" + JsonUtils.toJson(dataList));
						response.success(dataList, 0);
					} catch (Exception e) {
						// As in getItemsByIds, a parse failure reaches no callback.
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onNetworkError() {
				LogUtils.i(logTag, "onNetworkError");
				if (response != null) {
					response.fail(ERROR_NO_NETWORK, "onNetworkError");
				}
			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				LogUtils.i(logTag, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
				if (response != null) {
					response.fail(errorCode, errorMessage);
				}
			}
		});
	}


	/**
	 * 按排序获取商品
	 * @param sort
	 * @param page
	 * @param pageSize
	 */
	public void getItemsBySort(int sort,int page,int pageSize,final ProtocolResponse<List<Items>> response) {
		// Reuses the brand query with brandId 0, so this sort-only listing hits
		// goodsListBySortPath with brandId 0.
		getItemsByBrand(sort, 0, page, pageSize, response);
	}



	/**
	 * 按品牌获取商品
	 * @param sort
	 * @param brand
	 * @param page
	 * @param pageSize
	 */
	public void getItemsByBrand(int sort,int brand,int page,int pageSize,final ProtocolResponse<List<Items>> response) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("brandId", brand);
			jo.put("sort", sort);
			jo.put("page", page);
			jo.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// brandId, sort, page and pageSize all go to goodsListBySortPath.
		requestGet(ApiUrls.goodsListBySortPath, jo, new ProtocolCallback() {
			@Override
			public void onSuccess(String json) {
				if (response != null) {
					try {
						ArrayList<Items> dataList = JsonUtils.getListForJSONARRAY(new JSONArray(json), Items.class);
						LogUtils.i(logTag, "dataList=" + JsonUtils.toJson(dataList));
						response.success(dataList, 0);
					} catch (Exception e) {
						e.printStackTrace();
						if (response != null) {
							response.fail(ERROR_NO_NETWORK, "onNetworkError");
						}
					}
				}
			}
			@Override
			public void onNetworkError() {
				LogUtils.i(logTag, "onNetworkError");
				if (response != null) {
					response.fail(ERROR_NO_NETWORK, "onNetworkError");
				}

			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				LogUtils.i(logTag, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
				if (response != null) {
					response.fail(errorCode, errorMessage);
				}
			}
		});
	}

	/**
	 * 获取商品详情
	 * @param itemId
	 */
	public void getItemDetail(String itemId,final ProtocolResponse<Items> response) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("itemId", itemId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestGet(ApiUrls.goodByItemIdPath, jo, new ProtocolCallback() {
			@Override
			public void onSuccess(String json) {
				if (response != null) {
					try {
						LogUtils.i(logTag, "data=" + json);
						// The raw body is not parsed here. response.parseContent converts it to
						// the response's own type, and anything it throws is reported as
						// ERROR_NO_NETWORK.
						response.parseContent(json, 0);
					} catch (Exception e) {
						e.printStackTrace();
						if (response != null) {
							response.fail(ERROR_NO_NETWORK, "onNetworkError");
						}
					}
				}
			}

			@Override
			public void onNetworkError() {
				LogUtils.i(logTag, "onNetworkError");
				if (response != null) {
					response.fail(ERROR_NO_NETWORK, "onNetworkError");
				}
			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				LogUtils.i(logTag, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
				if (response != null) {
					response.fail(errorCode, errorMessage);
				}
			}
		});
	}

	/**
	 * 获取商品信息
	 * @param itemId
	 */
	public void getItemInfo(String itemId, final ProtocolResponse<Items> response) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("itemId", itemId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Same request and reply handling as getItemDetail, but against goodsCouponByItemIdPath.
		requestGet(ApiUrls.goodsCouponByItemIdPath, jo, new ProtocolCallback() {
			@Override
			public void onSuccess(String json) {
				if (response != null) {
					try {
						LogUtils.i(logTag, "data=" + json);
						response.parseContent(json, 0);
					} catch (Exception e) {
						e.printStackTrace();
						if (response != null) {
							response.fail(ERROR_NO_NETWORK, "onNetworkError");
						}
					}
				}
			}

			@Override
			public void onNetworkError() {
				LogUtils.i(logTag, "onNetworkError");
				if (response != null) {
					response.fail(ERROR_NO_NETWORK, "onNetworkError");
				}
			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				LogUtils.i(logTag, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
				if (response != null) {
					response.fail(errorCode, errorMessage);
				}
			}
		});
	}

	/**
	 * 更新数量
	 * @param id
	 * @param type
	 */
	public void updateCartCount(int id, int type,final ProtocolResponse response) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", id);
			jo.put("count", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request goes to mobileHotWordUpdatePath.
		requestGet(ApiUrls.mobileHotWordUpdatePath, jo, new ProtocolCallback() {
			@Override
			public void onSuccess(String json) {
				if(response != null){
					// The body is passed through as a string without parsing, so this success path
					// has no parse-failure branch.
					response.success(json,0);
				}
			}

			@Override
			public void onNetworkError() {
				LogUtils.i(logTag, "onNetworkError");
				if (response != null) {
					response.fail(ERROR_NO_NETWORK, "onNetworkError");
				}

			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				LogUtils.i(logTag, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
				if (response != null) {
					response.fail(errorCode, errorMessage);
				}
			}

		});
	}

	/**
	 * 获取短视频商品
	 * @param page
	 * @param size
	 */
	public void getShortVideoItems(int page, int size, final ProtocolResponse<List<Items>> response) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("page", page);
			jo.put("pageSize", size);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestGet(ApiUrls.videoGoodsPath, jo, new ProtocolCallback() {
			@Override
			public void onSuccess(String json) {
				// The raw body is logged before the null check, so it is logged even when no
				// response was given.
				LogUtils.i(logTag, "[getGoodsShortVideo] requestGet data=" + json);
				if (response != null) {
					try {
						ArrayList<Items> dataList = JsonUtils.getListForJSONARRAY(new JSONArray(json),Items.class);
						LogUtils.i(logTag, "dataList=" + JsonUtils.toJson(dataList));
						response.success(dataList, 0);
					} catch (Exception e) {
						// A parse failure only prints the stack trace, so the caller gets no
						// callback.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onNetworkError() {
				LogUtils.i(logTag, "[getGoodsShortVideo] onNetworkError");
				if (response != null) {
					response.fail(ERROR_NO_NETWORK, "onNetworkError");
				}

			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				LogUtils.i(logTag, "[getGoodsShortVideo] onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
				if (response != null) {
					response.fail(errorCode, errorMessage);
				}
			}
		});
	}


	/**
	 * 获取抢购商品
	 * @param type
	 * @param page
	 * @param size
	 */
	public void getPanicBuyItems(int type, int page, int size, final ProtocolResponse<List<Items>> response) {
		// type is sent with page and pageSize under the same keys the other paged queries use.
		JSONObject jo = new JSONObject();
		try {
			jo.put("type", type);
			jo.put("page", page);
			jo.put("pageSize", size);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestGet(ApiUrls.fastbuyGoodsPath, jo, new ProtocolCallback() {
			@Override
			public void onSuccess(String json) {
				LogUtils.i(logTag, "[getGoodsPanicBuy] requestGet data=" + json);
				if (response != null) {
					try {
						ArrayList<Items> dataList = JsonUtils.getListForJSONARRAY(new JSONArray(json),Items.class);
						LogUtils.i(logTag, "dataList=" + JsonUtils.toJson(dataList));
						response.success(dataList, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onNetworkError() {
				LogUtils.i(logTag, "[getGoodsPanicBuy] onNetworkError");
				if (response != null) {
					response.fail(ERROR_NO_NETWORK, "onNetworkError");
				}

			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				LogUtils.i(logTag, "[getGoodsPanicBuy] onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
				if (response != null) {
					response.fail(errorCode, errorMessage);
				}
			}
		});
	}
	/**
	 * 获取商品排行榜
	 * @param type
	 */
	public void getRankItems(int type, final ProtocolResponse<List<Items>> response) {
		// Only type is sent, so this query has no paging.
		JSONObject jo = new JSONObject();
		try {
			jo.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestGet(ApiUrls.itemsRankListPath, jo, new ProtocolCallback() {
			@Override
			public void onSuccess(String json) {
				LogUtils.i(logTag, "[getGoodsRanks] requestGet data=" + json);
				if (response != null) {
					try {
						ArrayList<Items> dataList = JsonUtils.getListForJSONARRAY(new JSONArray(json), Items.class);
						LogUtils.i(logTag, "dataList=" + JsonUtils.toJson(dataList));
						response.success(dataList, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onNetworkError() {
				LogUtils.i(logTag, "[getGoodsRanks] onNetworkError");
				if (response != null) {
					response.fail(ERROR_NO_NETWORK, "onNetworkError");
				}

			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				LogUtils.i(logTag, "[getGoodsRanks] onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
				if (response != null) {
					response.fail(errorCode, errorMessage);
				}
			}

		});
	}
	/**
	 * 提交预约信息
	 *
	 * @param phone
	 * @param itemId
	 * @param count
	 * @param title
	 * @param response
	 */
	public void submitPreorder(String phone,String itemId,Integer count,String title, final ProtocolResponse<String> response) {
		// JSONObject.put with a null value removes the key instead of storing JSON null. A null
		// count, phone, itemId or title is therefore left out of the request, not rejected. count
		// is an Integer, so the put(String, Object) overload is chosen, which is where this null
		// handling applies.
		JSONObject jo = new JSONObject();
		try {
			jo.put("phone", phone);
			jo.put("itemId", itemId);
			jo.put("count", count);
			jo.put("title", title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Although it submits data, this call uses requestGet like the query methods.
		requestGet(ApiUrls.pushItemsToMarketingPath, jo, new ProtocolCallback() {
			@Override
			public void onSuccess(String json) {
				if (response != null) {
					try {
						LogUtils.i(logTag, "data=" + json);
						// With ProtocolResponse<String>, parseContent decides how the body becomes
						// the String payload. Its exceptions are mapped to ERROR_NO_NETWORK.
						response.parseContent(json, 0);
					} catch (Exception e) {
						e.printStackTrace();
						if (response != null) {
							response.fail(ERROR_NO_NETWORK, "onNetworkError");
						}
					}
				}
			}
			@Override
			public void onNetworkError() {
				LogUtils.i(logTag, "onNetworkError");
				if (response != null) {
					response.fail(ERROR_NO_NETWORK, "onNetworkError");
				}
			}
			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				LogUtils.i(logTag, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
				if (response != null) {
					response.fail(errorCode, errorMessage);
				}
			}
		});
	}
}
