/*
 * Reads country area-code entries from CountryDBManager and posts them to NoStickyLiveData
 * channels. The outputs are a sectioned list mixing header strings with country entries, a flat
 * search result on the same channel, or a single matched country. openDb and closeDb pass straight
 * through to the database manager.
 */
package com.ixriza.sdk.user.viewmodels

import androidx.lifecycle.ViewModel
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.country.db.CountryDBManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.util.NoStickyLiveData

class CountryViewModel : ViewModel() {
    private val countryManager by lazy { CountryDBManager.instance }
    /**
     * Holds either the sectioned list from buildCountryList, with String headers and
     * CountryMobileAreaCodeInfo items, or a flat list from searchCountries; each post replaces the
     * previous one.
     */
    val countriesLiveData by lazy { NoStickyLiveData<List<Any>>() }
    val searchSingleCountryLiveData by lazy { NoStickyLiveData<CountryMobileAreaCodeInfo>() }

    /** 将国家列表整理为分类后的列表，并发送到livedata */
    fun buildCountryList(hotTitle: String, otherTitle: String) {
        val allCountries = countryManager.allCountries()
        val hotCountries = countryManager.hotCountries()
        val resultList = mutableListOf<Any>()

        // The hot section and its hotTitle header appear only when there are hot countries; those
        // countries are still grouped again under their initials below.
        if (hotCountries.isNotEmpty()) {
            resultList.add(hotTitle)
            resultList.addAll(hotCountries)
        }

        // sortedMapOf keeps keys in natural String order, so letter sections come out sorted
        // whatever order allCountries returns.
        val map = sortedMapOf<String, MutableList<CountryMobileAreaCodeInfo>>()


        for (country in allCountries) {
            // A null conversion falls into the "" key, which collects countries without usable
            // initials.
            val initials =
                CountryManager.getInstance().convertInitials(country.countryName) ?: ""

            var countriesOfThisInitials = map[initials]
            if (countriesOfThisInitials == null){
                countriesOfThisInitials = mutableListOf()
                map[initials] =  countriesOfThisInitials
            }
            countriesOfThisInitials.add(country)
        }

        // Pulled out before the loop so the unlabeled group ends up last rather than first, since
        // "" would sort ahead of every letter.
        val charSensitiveInitials = map.remove("")

        // Example: initials B, A, null for three countries give [hotTitle, hot…, "A", a, "B", b,
        // "", n]. Each key is added once as a header followed by its countries.
        for (entry in map) {
            resultList.add(entry.key)
            resultList.addAll(entry.value)
        }

        // The null/empty check above is what makes the !! below hold.
        if (charSensitiveInitials.isNullOrEmpty().not()) {
            resultList.add("")
            resultList.addAll(charSensitiveInitials!!)
        }
        countriesLiveData.postValue(resultList)
    }

    fun closeDb() {
        countryManager.closeDatabase()
    }

    fun openDb() {
        countryManager.openDatabase()
    }

    /** 根据搜索条件搜索国家 */
    fun searchCountries(searchCondition: String) {
        // Posts a flat result without headers to the same channel as the sectioned list.
        val countries = countryManager.searchCountries(searchCondition)
        countriesLiveData.postValue(countries)
    }

    /** 根据搜索条件搜索单个国家 */
    fun searchCountry(searchCondition: String) {
        val country = countryManager.searchCountry(searchCondition)
        searchSingleCountryLiveData.postValue(country)
    }

}
