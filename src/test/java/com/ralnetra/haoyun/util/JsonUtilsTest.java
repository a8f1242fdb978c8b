package com.ralnetra.haoyun.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ralnetra.haoyun.bean.City;
import com.ralnetra.haoyun.bean.Key;
import com.ralnetra.haoyun.bean.Shop;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

	private static final String SHOP = "{'name':'店','address':'路1号','latitude':31.5,'longitude':121.25,'tel':'1'}";

	@Before
	@After
	public void clearCache() throws Exception {
		Field field = JsonUtils.class.getDeclaredField("_keys");
		field.setAccessible(true);
		field.set(null, null);
	}

	private static InputStream json(String text) {
		return new ByteArrayInputStream(text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void decodesTreeWithArrayIndexesSkippingKeysWithoutCities() throws Exception {
		List<Key> keys = JsonUtils.jsonDecode(json("{'keys':[{'key':'A'},{'key':'B','cities':[7,"
				+ "{'name':'北京','province':'北京','shops':[" + SHOP + "," + SHOP + "]}]}]}"));
		assertEquals(1, keys.size());
		assertEquals("B", keys.get(0).getKey());
		assertEquals(1, keys.get(0).getKeyIndex());
		City city = keys.get(0).getCities().get(0);
		assertEquals("北京", city.getCityName());
		assertEquals(1, city.getKeyIndex());
		assertEquals(1, city.getCityIndex());
		assertEquals(2, city.getShops().size());
		Shop shop = city.getShops().get(1);
		assertEquals("店", shop.getShopName());
		assertEquals("路1号", shop.getAddress());
		assertEquals(31.5, shop.getLatitude(), 0);
		assertEquals(121.25, shop.getLongitude(), 0);
	}

	@Test
	public void missingFieldsFailAndOnlyASuccessIsCached() throws Exception {
		String noTel = "{'keys':[{'key':'B','cities':[{'name':'北京','province':'北京','shops':["
				+ SHOP.replace(",'tel':'1'", "") + "]}]}]}";
		try {
			JsonUtils.jsonDecode(json(noTel));
			fail();
		} catch (JSONException expected) {
		}
		try {
			JsonUtils.jsonDecode(json("{'keys':[{'key':'B','cities':[{'name':'北京','province':'北京'}]}]}"));
			fail();
		} catch (NullPointerException expected) {
		}

		assertNull(JsonUtils.getKeys(json(noTel)));
		List<Key> keys = JsonUtils.getKeys(json("{'keys':[]}"));
		assertEquals(0, keys.size());
		assertSame(keys, JsonUtils.getKeys(json(noTel)));
	}
}
