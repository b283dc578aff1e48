package com.belravel.meiliaoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.belravel.meiliaoshi.domain.OldAddressData;
import com.belravel.standin.ApiServer;

import org.junit.Before;
import org.junit.Test;

public class AddressTest extends AppTest {
	private AddressActivity address;
	private AutoCompleteTextView place;
	private EditText street;

	@Before
	public void openAddress() {
		loginSeeded();
		address = launch(AddressActivity.class);
		place = (AutoCompleteTextView) address.findViewById(R.id.autoaddress);
		street = (EditText) address.findViewById(R.id.et_number_of_street);
		shadowOf(address).setCurrentFocus(place);
	}

	private void enter(String placeText, String streetText) throws Exception {
		place.setText(placeText);
		waitFor(() -> place.getAdapter().getCount() > 0);
		street.setText(streetText);
		address.findViewById(R.id.bt_confirm).performClick();
	}

	@Test
	public void savedAddressesAreListedAndATapReturnsOne() throws Exception {
		ListView saved = (ListView) address.findViewById(R.id.lv_old_address);
		waitForRows(saved, 1);
		assertEquals("国贸大厦--A座1208室", texts(saved, R.id.oldaddress).get(0));
		clickRow(saved, 0);
		assertEquals(2, shadowOf(address).getResultCode());
		Intent result = shadowOf(address).getResultIntent();
		assertEquals("国贸大厦", result.getStringExtra("newAddress"));
		assertEquals("A座1208室", result.getStringExtra("newAddressDetail"));
		assertEquals("201", result.getStringExtra("addressId"));
		assertEquals("39.9097", result.getStringExtra("latitude"));
	}

	@Test
	public void aTypedPlaceIsGeocodedOfferedWithItsNeighboursAndAdded() throws Exception {
		enter("国贸", "5层");
		assertEquals(5, place.getAdapter().getCount());
		assertEquals("北京市朝阳区建国门外大街1号", place.getAdapter().getItem(0));
		waitFor(() -> address.isFinishing());
		Intent result = shadowOf(address).getResultIntent();
		OldAddressData.OldAddressMainData.OldAddressItem added = ask(OldAddressData.class, "account/get-address-list",
				"customerId", ApiServer.SEEDED_CUSTOMER_ID, "cityId", "1").data.dataList.get(0);
		assertEquals(added.addressId, result.getStringExtra("addressId"));
		assertEquals("国贸", added.addressPoi);
		assertEquals("5层", added.addressDetail);
		assertEquals("39.9097", result.getStringExtra("latitude"));
		assertEquals("116.459", result.getStringExtra("longitude"));
	}

	@Test
	public void bothFieldsEmptyAreRefused() {
		address.findViewById(R.id.bt_confirm).performClick();
		assertEquals("输入地址不能为空", toast());
		assertNull(server.lastRequest("account/add-address"));
	}

	@Test
	public void aPlaceOutsideTheServiceAreaIsRefusedAndTheFieldsCleared() throws Exception {
		enter("八达岭长城", "停车场");
		waitFor(() -> "改地址不在服务区，请重新输入".equals(toast()));
		assertEquals("", street.getText().toString());
		assertEquals("", place.getText().toString());
	}
}
